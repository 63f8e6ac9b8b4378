/*
 * Exposes the OAuth2 entry points for GitHub, Weibo and QQ. Each authorize endpoint redirects the
 * browser to the platform's configured authorization URL with the client id and an encoded state.
 * Each callback endpoint hands the returned code and state to Oauth2Service, which produces an
 * Oauth2Result. The properties beans are read here only to build these redirects; token exchange
 * and user lookup happen behind the service. A separate POST endpoint creates a user from an
 * Oauth2UserCreateRequest.
 */
package cn.valranex.otary.user.modules.oauth.controller;

import cn.valranex.otary.user.constants.enums.LoginLogType;
import cn.valranex.otary.user.domain.dto.response.Oauth2Result;
import cn.valranex.otary.user.modules.oauth.domain.dto.request.Oauth2UserCreateRequest;
import cn.valranex.otary.user.modules.oauth.domain.dto.response.Oauth2UserCreateResult;
import cn.valranex.otary.user.modules.oauth.properties.GithubOauth2Properties;
import cn.valranex.otary.user.modules.oauth.properties.QqOauth2Properties;
import cn.valranex.otary.user.modules.oauth.properties.WeiboOauth2Properties;
import cn.valranex.otary.user.modules.oauth.service.Oauth2Service;
import cn.valranex.otary.user.support.auth.logging.annotation.AuthLogging;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Oauth2
 */
@Api(tags = "Oauth2认证")
@RestController
@RequestMapping("/oauth2")
public class Oauth2Controller {

    /**
     * Configuration beans for the three platforms, read on every authorize redirect for URLs and
     * client ids.
     */
    @Autowired
    private GithubOauth2Properties githubOauth2Properties;

    @Autowired
    private WeiboOauth2Properties weiboOauth2Properties;

    @Autowired
    private QqOauth2Properties qqOauth2Properties;

    /**
     * Handles the callbacks, state issuing and user creation that this controller delegates.
     */
    @Autowired
    private Oauth2Service oauth2Service;

    /**
     * GitHub's redirect carries only client_id and state; unlike Weibo and QQ it sets no
     * response_type or redirect_uri.
     */
    @GetMapping("/github")
    public void githubAuthorize(String state, HttpServletResponse response) throws IOException {
        response.sendRedirect(String.format("%s?client_id=%s&state=%s",
                githubOauth2Properties.getAuthorizationUrl(),
                githubOauth2Properties.getClientId(),
                encodeState(state)));
    }

    /**
     * Tagged with the GitHub login-log type; the result, either tokens or a pending registration,
     * comes straight from the service.
     */
    @AuthLogging(type = LoginLogType.GITHUB_LOGIN)
    @GetMapping("/github/callback")
    public Oauth2Result githubCallback(String code, String state) throws Exception {
        return oauth2Service.githubCallback(code, state);
    }

    @GetMapping("/weibo")
    public void weiboAuthorize(String state, HttpServletResponse response) throws IOException {
        // Only the state passes through URLEncoder; the configured redirect URL is inserted as is,
        // so it must already be valid inside a query string.
        response.sendRedirect(String.format("%s?client_id=%s&response_type=code&redirect_uri=%s&state=%s",
                weiboOauth2Properties.getAuthorizationUrl(),
                weiboOauth2Properties.getClientId(),
                weiboOauth2Properties.getRedirectUrl(),
                encodeState(state)));
    }

    /**
     * Same shape as the GitHub callback, tagged with the Weibo login-log type.
     */
    @AuthLogging(type = LoginLogType.WEIBO_LOGIN)
    @GetMapping("/weibo/callback")
    public Oauth2Result weiboCallback(String code, String state) throws Exception {
        return oauth2Service.weiboCallback(code, state);
    }

    /**
     * Takes the response before the state, unlike the other two authorize handlers; Spring binds
     * these by parameter name, so the order does not change the request.
     */
    @GetMapping("/qq")
    public void qqAuthorize(HttpServletResponse response, String state) throws IOException {
        // Builds the same query as Weibo, with the parameters in a different order.
        String url = String.format("%s?client_id=%s&redirect_uri=%s&response_type=code&state=%s",
                qqOauth2Properties.getAuthorizationUrl(),
                qqOauth2Properties.getClientId(),
                qqOauth2Properties.getRedirectUrl(),
                encodeState(state));
        response.sendRedirect(url);
    }

    /**
     * Tagged with the QQ login-log type; code and state arrive as query parameters.
     */
    @AuthLogging(type = LoginLogType.QQ_LOGIN)
    @GetMapping("/qq/callback")
    public Oauth2Result qqCallback(String code, String state) throws Exception {
        return oauth2Service.qqCallback(code, state);
    }

    /**
     * 创建用户
     * @param request   {@link Oauth2UserCreateRequest}
     * @return  {@link Oauth2UserCreateResult}
     */
    @PostMapping("/user/create")
    public Oauth2UserCreateResult createUser(@RequestBody Oauth2UserCreateRequest request) {
        // Delegates entirely to the service; no platform call is made here.
        return oauth2Service.createUser(request);
    }

    /**
     * Shared by all three authorize endpoints. A null, empty or whitespace-only state yields an
     * empty string, so the redirect ends with state= and issueState is not called; otherwise the
     * value issueState returns is URL-encoded as UTF-8. The IOException comes from
     * URLEncoder.encode taking a charset name.
     */
    private String encodeState(String state) throws IOException {
        return StringUtils.isBlank(state) ? "" : URLEncoder.encode(oauth2Service.issueState(state), StandardCharsets.UTF_8.name());
    }

}
