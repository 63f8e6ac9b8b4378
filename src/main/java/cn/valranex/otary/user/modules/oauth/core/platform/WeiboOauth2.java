/*
 * Implements the Weibo steps of the shared callback flow. obtainAccessToken posts the code and
 * credentials and returns the response as a Map. resolveToken keeps both its access_token and uid,
 * because obtainUserInfo needs the uid to request the profile. callback then replaces the openId
 * with the profile's idstr, which also forms the username suffix. The builders fall back from
 * screen name to name for the nickname and keep the whole profile as JSON.
 */
package cn.valranex.otary.user.modules.oauth.core.platform;

import cn.valranex.otary.user.constants.enums.Oauth2Platform;
import cn.valranex.otary.user.constants.enums.UserStatus;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.modules.oauth.core.AbstractThirdPartyPlatformOauth2;
import cn.valranex.otary.user.modules.oauth.domain.entity.OauthUserInfo;
import cn.valranex.otary.user.modules.oauth.domain.entity.WeiboUserInfo;
import cn.valranex.otary.user.modules.oauth.exception.ThirdPlatformOauth2Exception;
import cn.valranex.otary.user.modules.oauth.properties.WeiboOauth2Properties;
import cn.valranex.otary.user.service.SysUserService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.client.RestTemplate;

public class WeiboOauth2 extends AbstractThirdPartyPlatformOauth2 {

    private WeiboOauth2Properties weiboOauth2Properties;

    public WeiboOauth2(RestTemplate restTemplate, SysUserService userService,
                       ObjectMapper mapper, WeiboOauth2Properties weiboOauth2Properties) {
        super(restTemplate, userService, mapper);
        this.weiboOauth2Properties = weiboOauth2Properties;
    }

    /**
     * 获取AccessToken,原始返回
     * @param code 授权码
     * @return 平台返回的token信息
     */
    @Override
    public Map<String, Object> obtainAccessToken(String code) {
        // Any failure of the POST or of reading its response is wrapped in
        // ThirdPlatformOauth2Exception.
        try {
            return restTemplate
                    .postForObject(String.format("%s?client_id=%s&client_secret=%s&grant_type=authorization_code&code=%s&redirect_uri=%s",
                            weiboOauth2Properties.getAccessTokenUrl(),
                            weiboOauth2Properties.getClientId(),
                            weiboOauth2Properties.getClientSecret(),
                            code,
                            weiboOauth2Properties.getRedirectUrl()), null, Map.class);
        } catch (Exception e) {
            throw new ThirdPlatformOauth2Exception("获取AccessToken异常！", e);
        }

    }

    @Override
    public Oauth2Platform getPlatform() {
        return Oauth2Platform.WEIBO;
    }

    @Override
    protected SysUser buildSysUser(OauthUserInfo info) throws Exception {
        WeiboUserInfo userInfo = (WeiboUserInfo) info;

        // userName is WEIBO_ plus idstr, for example idstr 42 gives WEIBO_42; sex and password
        // start as empty strings and status as UN_VERIFIED.
        return SysUser.builder()
                .userName(getPlatform().name() + "_" + userInfo.getIdstr())
                .nickName(StringUtils.defaultIfBlank(userInfo.getScreenName(), userInfo.getName()))
                .sex("")
                .password("")
                .avatar(userInfo.getAvatarLarge())
                .signature(userInfo.getDescription())
                .fromUrl(info.getFrom())
                .status(UserStatus.UN_VERIFIED.value())
                .build();
    }

    @Override
    protected SysUserOauth2 buildSysUserOauth2(OauthUserInfo info) throws Exception {
        WeiboUserInfo userInfo = (WeiboUserInfo) info;
        SysUserOauth2 userOauth2 = new SysUserOauth2();
        // username is the Weibo name; gender goes only into the oauth2 record, while the user's
        // sex stays empty.
        userOauth2.setUsername(userInfo.getName());
        userOauth2.setNickname(StringUtils.defaultIfBlank(userInfo.getScreenName(), userInfo.getName()));
        userOauth2.setGender(userInfo.getGender());
        userOauth2.setOpenId(getOpenId());
        userOauth2.setPlatform(getPlatform().name());
        userOauth2.setDescription(userInfo.getDescription());
        userOauth2.setAvatarUrl(userInfo.getAvatarLarge());
        // A serialization failure escapes as JsonProcessingException through the declared throws
        // Exception.
        userOauth2.setBackup(mapper.writeValueAsString(userInfo));

        return userOauth2;
    }

    @Override
    protected OauthUserInfo obtainUserInfo() {
        // Runs after resolveToken, so getOpenId here is still the uid from the token response; a
        // null body reaches extractOpenId as null.
        return restTemplate
                .getForObject(String.format("%s?access_token=%s&uid=%s",
                        weiboOauth2Properties.getUserInfoUrl(),
                        getAccessToken(),
                        getOpenId()), WeiboUserInfo.class);
    }

    @Override
    protected void resolveToken(Map<String, Object> tokenMap) {
        setAccessToken(MapUtils.getString(tokenMap, "access_token"));
        // Setting the openId here lets obtainUserInfo pass the uid; callback overwrites it with
        // extractOpenId afterwards.
        setOpenId(MapUtils.getString(tokenMap, "uid"));
    }

    @Override
    protected String extractOpenId(Object info) {
        WeiboUserInfo userInfo = (WeiboUserInfo) info;
        // idstr, not the token's uid, becomes the final openId used for lookup and binding.
        return userInfo.getIdstr();
    }
}
