/*
 * Implements the QQ steps of the shared callback flow; every response is fetched as a String and
 * parsed with the shared ObjectMapper. obtainAccessToken exchanges the code for a JSON token map.
 * obtainUserInfo makes two calls: the me URL yields the openid and client_id, then the user-info
 * URL is queried with both. Because obtainUserInfo stores the openId as a side effect,
 * extractOpenId simply returns it, and the builders use it for the username and the oauth2 record.
 * Parse failures and a nonzero ret become ThirdPlatformOauth2Exception.
 */
package cn.valranex.otary.user.modules.oauth.core.platform;

import cn.valranex.otary.user.constants.enums.Oauth2Platform;
import cn.valranex.otary.user.constants.enums.UserStatus;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.modules.oauth.core.AbstractThirdPartyPlatformOauth2;
import cn.valranex.otary.user.modules.oauth.domain.entity.OauthUserInfo;
import cn.valranex.otary.user.modules.oauth.domain.entity.QqUserInfo;
import cn.valranex.otary.user.modules.oauth.exception.ThirdPlatformOauth2Exception;
import cn.valranex.otary.user.modules.oauth.properties.QqOauth2Properties;
import cn.valranex.otary.user.service.SysUserService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.web.client.RestTemplate;

public class QqOauth2 extends AbstractThirdPartyPlatformOauth2 {
    private QqOauth2Properties qqOauth2Properties;

    public QqOauth2(RestTemplate restTemplate, SysUserService userService,
                    ObjectMapper mapper, QqOauth2Properties qqOauth2Properties) {
        super(restTemplate, userService, mapper);
        this.qqOauth2Properties = qqOauth2Properties;
    }

    /**
     * 创建{@link SysUser}
     *
     * @param info {@link OauthUserInfo}
     * @return  {@link SysUser}
     * @throws Exception 创建异常
     */
    @Override
    protected SysUser buildSysUser(OauthUserInfo info) throws Exception {
        // Unlike GitHub and Weibo, the username suffix is the stored openid, giving QQ_ followed
        // by it; no email or signature is set.
        QqUserInfo userInfo = (QqUserInfo) info;
        return SysUser.builder()
                .userName(getPlatform().name() + "_" + getOpenId())
                .nickName(userInfo.getNickname())
                .avatar(userInfo.getFigureurl_qq_1())
                .fromUrl(info.getFrom())
                .status(UserStatus.UN_VERIFIED.value())
                .build();
    }

    /**
     * 创建{@link SysUserOauth2}
     *
     * @param info {@link OauthUserInfo}
     * @return  {@link SysUserOauth2}
     * @throws Exception 创建异常
     */
    @Override
    protected SysUserOauth2 buildSysUserOauth2(OauthUserInfo info) throws Exception {
        QqUserInfo userInfo = (QqUserInfo) info;

        SysUserOauth2 userOauth2 = new SysUserOauth2();
        // Both username and openId are set to the openid.
        userOauth2.setUsername(getOpenId());
        userOauth2.setNickname(userInfo.getNickname());
        userOauth2.setOpenId(getOpenId());
        userOauth2.setPlatform(getPlatform().name());
        // figureurl_qq_1 serves as the avatar in both entities.
        userOauth2.setAvatarUrl(userInfo.getFigureurl_qq_1());
        userOauth2.setBackup(mapper.writeValueAsString(userInfo));

        return userOauth2;
    }

    /**
     * 获取用户信息
     *
     * @return {@link OauthUserInfo}
     */
    @Override
    protected OauthUserInfo obtainUserInfo() {
        // The request adds fmt=json, and the body is parsed as JSON just below into a raw Map.
        String meStr = restTemplate
                .getForObject(String.format("%s?access_token=%s&fmt=json",
                        qqOauth2Properties.getMeUrl(),
                        getAccessToken()), String.class);

        Map meMap = null;
        try {
            meMap = mapper.readValue(meStr, Map.class);
        } catch (JsonProcessingException e) {
            // The parsing failure is wrapped with its cause; since this exception needs no throws
            // clause here, it is unchecked.
            throw new ThirdPlatformOauth2Exception("获取用户信息异常!", e);
        }

        // The openId must be set before the second request, which reads getOpenId; callback later
        // reads it back through extractOpenId.
        setOpenId(MapUtils.getString(meMap, "openid"));
        // The client_id from the me response, not the configured client id, is passed as
        // oauth_consumer_key.
        String appId = MapUtils.getString(meMap, "client_id");

        String userStr = restTemplate.getForObject(String.format("%s?access_token=%s&oauth_consumer_key=%s&openid=%s",
                qqOauth2Properties.getUserInfoUrl(),
                getAccessToken(),
                appId,
                getOpenId()), String.class);

        try {
            QqUserInfo userInfo = mapper.readValue(userStr, QqUserInfo.class);
            // A nonzero ret counts as failure; this exception is not a JsonProcessingException, so
            // it leaves the method unwrapped.
            if (0 != userInfo.getRet()) {
                throw new ThirdPlatformOauth2Exception("获取用户信息3异常!");
            }

            return userInfo;
        } catch (JsonProcessingException e) {
            throw new ThirdPlatformOauth2Exception("获取用户信息2异常!", e);
        }
    }

    /**
     * 解析AccessToken并保存
     *
     * @param tokenMap token Map
     */
    @Override
    protected void resolveToken(Map<String, Object> tokenMap) {
        // Only the access_token is stored; the openId comes later from the me call.
        setAccessToken(MapUtils.getString(tokenMap, "access_token"));
    }

    /**
     * 提取openId
     *
     * @param info 用户信息
     * @return openId
     */
    @Override
    protected String extractOpenId(Object info) {
        // Ignores its argument and returns the openid stored by obtainUserInfo, so it relies on
        // that method having run first, which callback ensures.
        return getOpenId();
    }

    /**
     * 获取AccessToken,原始返回
     * @param code 授权码
     * @return 平台返回的token信息
     */
    @Override
    public Map<String, Object> obtainAccessToken(String code) {
        // 获取AccessToken
        try {
            // Uses GET with every parameter, including the client secret, in the query string,
            // then parses the JSON body into a Map.
            String responseStr = restTemplate
                    .getForObject(String.format("%s?client_id=%s&client_secret=%s&code=%s&redirect_uri=%s&fmt=json&grant_type=authorization_code",
                            qqOauth2Properties.getAccessTokenUrl(),
                            qqOauth2Properties.getClientId(),
                            qqOauth2Properties.getClientSecret(),
                            code,
                            qqOauth2Properties.getRedirectUrl()), String.class);
            return mapper.readValue(responseStr, Map.class);
        } catch (Exception e) {
            // Any failure, network or parsing, is rethrown as ThirdPlatformOauth2Exception with
            // the cause kept.
            throw new ThirdPlatformOauth2Exception("获取AccessToken异常！", e);
        }
    }

    @Override
    public Oauth2Platform getPlatform() {
        return Oauth2Platform.QQ;
    }
}
