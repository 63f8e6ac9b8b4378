package cn.valranex.otary.user.modules.oauth.service;

import cn.valranex.otary.user.domain.dto.response.Oauth2Result;
import cn.valranex.otary.user.modules.oauth.domain.dto.request.Oauth2UserCreateRequest;
import cn.valranex.otary.user.modules.oauth.domain.dto.response.Oauth2UserCreateResult;

/**
 * 三方授权登录
 */
public interface Oauth2Service {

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
