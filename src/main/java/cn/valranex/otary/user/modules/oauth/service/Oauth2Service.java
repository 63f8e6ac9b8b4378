package cn.valranex.otary.user.modules.oauth.service;

import cn.valranex.otary.user.domain.dto.response.Oauth2Result;
import cn.valranex.otary.user.modules.oauth.domain.dto.request.Oauth2UserCreateRequest;
import cn.valranex.otary.user.modules.oauth.domain.dto.response.Oauth2UserCreateResult;

import java.io.IOException;

/**
 * 三方授权登录
 */
public interface Oauth2Service {

    /**
     * 授权前处理 state: 绑定须由已登录用户发起, 为其签发一次性随机数
     * @param state JSON state
     * @return 交给第三方平台的 state
     * @throws IOException state 不是 JSON
     */
    String issueState(String state) throws IOException;

    /**
     * GitHub 授权回调
     * @param code
     * @param state
     * @return Oauth2Result
     * @throws Exception
     */
    Oauth2Result githubCallback(String code, String state) throws Exception;

    /**
     * Weibo 授权回调
     * @param code
     * @param state
     * @return Oauth2Result
     * @throws Exception
     */
    Oauth2Result weiboCallback(String code, String state) throws Exception;

    /**
     * QQ 授权回调
     * @param code
     * @param state
     * @return Oauth2Result
     * @throws Exception
     */
    Oauth2Result qqCallback(String code, String state) throws Exception;

    /**
     * 三方用户注册
     * @param request
     * @return Oauth2UserCreateResult
     */
    Oauth2UserCreateResult createUser(Oauth2UserCreateRequest request);
}
