/*
 * Runs the shared OAuth2 callback flow for a platform and leaves the platform-specific HTTP calls
 * and entity mapping to subclasses. callback parses the state, exchanges the code through
 * obtainAccessToken, lets resolveToken store the token, fetches the profile with obtainUserInfo
 * and records the openId from extractOpenId. These steps must run in that order, because each
 * reads what the previous one stored in the instance fields. It then binds the platform account to
 * the logged-in user, returns a token pair for an already linked user, or returns unsaved user
 * entities for a new one.
 */
package cn.valranex.otary.user.modules.oauth.core;

import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.domain.dto.response.Oauth2Result;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.modules.oauth.constants.enums.Oauth2Type;
import cn.valranex.otary.user.modules.oauth.domain.entity.OauthUserInfo;
import cn.valranex.otary.user.modules.oauth.domain.vo.Oauth2State;
import cn.valranex.otary.user.service.SysUserService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 第三方平台授权流程抽象类
 */
public abstract class AbstractThirdPartyPlatformOauth2 implements ThirdPartyPlatformOauth2 {
    private static final Logger log = LoggerFactory.getLogger(AbstractThirdPartyPlatformOauth2.class);

    /**
     * openId
     */
    private String openId;

    /**
     * accessToken
     */
    private String accessToken;

    /**
     * restTemplate
     */
    protected RestTemplate restTemplate;
    /**
     * userService
     */
    protected SysUserService userService;
    /**
     * Oauth2State
     */
    protected Oauth2State oauth2State;
    /**
     * mapper
     */
    protected ObjectMapper mapper;

    /**
     * 构造方法
     *
     * @param restTemplate  {@link RestTemplate}
     * @param userService   {@link SysUserService}
     * @param mapper        {@link ObjectMapper}
     */
    public AbstractThirdPartyPlatformOauth2(RestTemplate restTemplate, SysUserService userService, ObjectMapper mapper) {
        // Dependencies shared with subclasses; openId, accessToken and oauth2State stay null until
        // callback sets them.
        this.restTemplate = restTemplate;
        this.userService = userService;
        this.mapper = mapper;
    }

    /**
     * Subclasses read and write openId through these accessors. Weibo sets it from the token
     * response and QQ from its me call, and callback later overwrites it with the result of
     * extractOpenId.
     */
    protected String getOpenId() {
        return openId;
    }

    protected void setOpenId(String openId) {
        this.openId = openId;
    }

    protected String getAccessToken() {
        return accessToken;
    }

    protected void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    protected Oauth2State getOauth2State() {
        return oauth2State;
    }

    protected void setOauth2State(Oauth2State oauth2State) {
        this.oauth2State = oauth2State;
    }

    /**
     * The lookup key is the openId together with the platform's enum name; callback treats a null
     * result as not yet registered.
     */
    protected AuthenticatedUserDetails findUserByOpenId() {
        return userService.findByOpenId(getOpenId(), this.getPlatform().name());
    }

    /**
     * 创建{@link SysUser}
     *
     * @param info  {@link OauthUserInfo}
     * @return  {@link SysUser}
     * @throws Exception 创建异常
     */
    protected abstract SysUser buildSysUser(OauthUserInfo info) throws Exception;

    /**
     * 创建 {@link SysUserOauth2} 实体
     *
     * @param info  {@link OauthUserInfo}
     * @return {@link SysUserOauth2}
     * @throws Exception 创建异常
     */
    protected abstract SysUserOauth2 buildSysUserOauth2(OauthUserInfo info) throws Exception;

    /**
     * 获取用户信息
     * @return  {@link OauthUserInfo}
     */
    protected abstract OauthUserInfo obtainUserInfo();

    /**
     * 解析AccessToken并保存
     *
     * @param tokenMap  token Map
     */
    protected abstract void resolveToken(Map<String, Object> tokenMap);

    /**
     * 提取openId
     *
     * @param info 用户信息
     * @return openId
     */
    protected abstract String extractOpenId(Object info);

    /**
     * 第三方认证回调
     *
     * @param code  code
     * @param state state
     * @return {@link Oauth2Result}
     */
    @Override
    public Oauth2Result callback(String code, String state) throws Exception {
        log.info("callback => code: {}, state: {}", code, state);

        // The state is expected to be Oauth2State JSON. A blank state yields a fresh Oauth2State,
        // and malformed JSON makes readValue throw out of callback before any platform call.
        setOauth2State(StringUtils.isBlank(state) ? new Oauth2State() : mapper.readValue(state, Oauth2State.class));

        // 获取Token
        Map<String, Object> tokenMap = obtainAccessToken(code);
        // Must come before obtainUserInfo, since every subclass's user-info request reads the
        // access token stored here.
        resolveToken(tokenMap);
        // Reads back the state set above into a local that has the same name as the field.
        Oauth2State oauth2State = getOauth2State();

        OauthUserInfo userInfo = obtainUserInfo();
        // Overwrites any openId a subclass stored earlier; buildSysUserOauth2 and findUserByOpenId
        // read this value.
        setOpenId(extractOpenId(userInfo));
        // Copies from out of the state so the builders can put it into fromUrl.
        userInfo.setFrom(oauth2State.getFrom());

        // Only an explicit BIND type takes this branch; any other value, including whatever a
        // default Oauth2State holds, goes to lookup-or-register.
        if (oauth2State.getType() == Oauth2Type.BIND) {
            // 绑定流程
            AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
            // The oauth2 record is tied to the current user's id rather than to a new user, then
            // saved through bindUserOauth2.
            SysUserOauth2 userOauth2 = buildSysUserOauth2(userInfo);
            userOauth2.setUid(userDetails.getUserId());
            userService.bindUserOauth2(userOauth2);

            // Binding also returns fresh tokens for the same user, so the client sees accountExist
            // true.
            return createTokenPair(userDetails);
        }

        // 查询openId是否已注册
        AuthenticatedUserDetails userDetails = findUserByOpenId();
        // An existing link logs the user in directly, with no registration step.
        if (userDetails != null) {
            // 创建access和refresh token 返回给前端
            return createTokenPair(userDetails);
        }

        // No linked user: nothing is saved here. The result carries a SysUser and a SysUserOauth2
        // built from the profile under the keys user and userOauth2, with accountExist false.
        Oauth2Result oauth2Result = new Oauth2Result();
        oauth2Result.setAccountExist(false);
        // Exceptions thrown by the builder methods inside this anonymous map's initializer
        // propagate out of callback.
        oauth2Result.setInfo(new HashMap<String, Object>() {{
            put("user", buildSysUser(userInfo));
            put("userOauth2", buildSysUserOauth2(userInfo));
        }});

        return oauth2Result;
    }


    /**
     * 创建{@link Oauth2Result}
     *
     * @param userDetails {@link AuthenticatedUserDetails}
     * @return {@link Oauth2Result}
     */
    private Oauth2Result createTokenPair(AuthenticatedUserDetails userDetails) {
        // info holds a TokenPair here but a Map in the not-registered case, so readers must check
        // accountExist before using info.
        TokenPair tokenPair = userService.createTokenPair(userDetails);

        Oauth2Result oauth2Result = new Oauth2Result();
        oauth2Result.setAccountExist(true);
        oauth2Result.setInfo(tokenPair);

        return oauth2Result;
    }
}
