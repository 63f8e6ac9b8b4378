package cn.valranex.otary.user.modules.oauth.core;

import cn.valranex.otary.user.constants.enums.Oauth2Platform;
import cn.valranex.otary.user.domain.dto.response.Oauth2Result;

import java.util.Map;

/**
 * 第三方授权操作接口
 */
public interface ThirdPartyPlatformOauth2 {

    /**
     * 第三方授权回调
     *
     * @param code  code
     * @param state state
     * @return  {@link Oauth2Result}
     * @throws Exception 回调处理异常
     */
    Oauth2Result callback(String code, String state) throws Exception;

    /**
     * 获取AccessToken,原始返回
     * @param code 授权码
     * @return 平台返回的token信息
     */
    Map<String, Object> obtainAccessToken(String code);

    /**
     * 获取平台信息
     * @return  {@link Oauth2Platform}
     */
    Oauth2Platform getPlatform();
}
