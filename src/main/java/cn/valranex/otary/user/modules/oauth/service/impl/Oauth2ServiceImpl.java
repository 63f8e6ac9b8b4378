/*
 * Manages third-party OAuth2 login and account binding for GitHub, Weibo and QQ, and registers new
 * users who arrive through a third-party platform. A bind flow needs calls in a fixed order:
 * issueState stores a random nonce in Redis, mapped to the logged-in user's id for 10 minutes, and
 * embeds it in the state sent to the platform. Each platform callback then runs checkBindState,
 * which uses up that nonce and requires the same user, before the platform object exchanges the
 * code. Login (non-bind) states skip the nonce entirely. createUser writes the user and its
 * third-party link in one transaction and then issues a token pair.
 */
package cn.valranex.otary.user.modules.oauth.service.impl;

import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.domain.dto.response.Oauth2Result;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.modules.oauth.constants.enums.Oauth2Type;
import cn.valranex.otary.user.modules.oauth.core.platform.GithubOauth2;
import cn.valranex.otary.user.modules.oauth.core.platform.QqOauth2;
import cn.valranex.otary.user.modules.oauth.core.platform.WeiboOauth2;
import cn.valranex.otary.user.modules.oauth.domain.dto.request.Oauth2UserCreateRequest;
import cn.valranex.otary.user.modules.oauth.domain.dto.response.Oauth2UserCreateResult;
import cn.valranex.otary.user.modules.oauth.domain.vo.Oauth2State;
import cn.valranex.otary.user.modules.oauth.exception.ThirdPlatformOauth2Exception;
import cn.valranex.otary.user.modules.oauth.properties.GithubOauth2Properties;
import cn.valranex.otary.user.modules.oauth.properties.QqOauth2Properties;
import cn.valranex.otary.user.modules.oauth.properties.WeiboOauth2Properties;
import cn.valranex.otary.user.modules.oauth.service.Oauth2Service;
import cn.valranex.otary.user.service.SysUserOauth2Service;
import cn.valranex.otary.user.service.SysUserService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * 三方授权登录
 */
@Service
public class Oauth2ServiceImpl implements Oauth2Service {

    // 绑定随机数 oauth2:bind:nonce => userId
    private static final String BIND_NONCE_KEY = "oauth2:bind:%s";

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private GithubOauth2Properties githubOauth2Properties;

    @Autowired
    private WeiboOauth2Properties weiboOauth2Properties;

    @Autowired
    private QqOauth2Properties qqOauth2Properties;

    @Autowired
    private SysUserService userService;

    @Autowired
    private SysUserOauth2Service userOauth2Service;

    @Autowired
    private ObjectMapper mapper;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public String issueState(String state) throws IOException {
        // readValue throws IOException when the state is not JSON. Any type other than BIND is
        // returned unchanged, so no nonce is stored for plain logins.
        Oauth2State oauth2State = mapper.readValue(state, Oauth2State.class);
        if (oauth2State.getType() != Oauth2Type.BIND) {
            return state;
        }
        // The random UUID nonce becomes part of the Redis key. Its value is the current user's id,
        // which checkBindState compares against later, and the key expires after 10 minutes.
        oauth2State.setNonce(UUID.randomUUID().toString());
        redisTemplate.opsForValue().set(String.format(BIND_NONCE_KEY, oauth2State.getNonce()),
                String.valueOf(TokenUserHolder.getOrElseThrow().getUserId()), 10, TimeUnit.MINUTES);
        // The re-serialized state now carries the nonce, so the platform echoes it back to the
        // callback.
        return mapper.writeValueAsString(oauth2State);
    }

    /**
     * 绑定回调须带有服务端签发给当前用户的随机数, 且只能使用一次
     */
    private void checkBindState(String state) throws IOException {
        // A blank state is turned into an empty Oauth2State instead of being passed to readValue.
        Oauth2State oauth2State = StringUtils.isBlank(state) ? new Oauth2State() : mapper.readValue(state, Oauth2State.class);
        if (oauth2State.getType() != Oauth2Type.BIND) {
            return;
        }
        // getAndDelete makes the nonce single-use: a replayed, expired or unknown nonce reads back
        // null.
        String userId = redisTemplate.opsForValue().getAndDelete(String.format(BIND_NONCE_KEY, oauth2State.getNonce()));
        // Comparing with the current id on the left means a null from Redis simply fails the
        // check. Example: a nonce issued to user 42 stores "42"; a callback by user 7 compares "7"
        // with "42" and is rejected.
        if (!String.valueOf(TokenUserHolder.getOrElseThrow().getUserId()).equals(userId)) {
            throw new ThirdPlatformOauth2Exception("绑定请求无效, 请重新发起绑定!");
        }
    }

    @Override
    public Oauth2Result githubCallback(String code, String state) throws Exception {
        // The check runs before the platform object uses the code, so a rejected bind request
        // never reaches the third-party platform.
        checkBindState(state);
        // A fresh platform handler is built on every call from the shared beans and the GitHub
        // settings.
        GithubOauth2 githubOauth2 = new GithubOauth2(restTemplate, userService, mapper, githubOauth2Properties);
        return githubOauth2.callback(code, state);
    }

    @Override
    public Oauth2Result weiboCallback(String code, String state) throws Exception {
        checkBindState(state);
        WeiboOauth2 weiboOauth2 = new WeiboOauth2(restTemplate, userService, mapper, weiboOauth2Properties);
        return weiboOauth2.callback(code, state);
    }

    @Override
    public Oauth2Result qqCallback(String code, String state) throws Exception {
        checkBindState(state);
        QqOauth2 qqOauth2 = new QqOauth2(restTemplate, userService, mapper, qqOauth2Properties);
        return qqOauth2.callback(code, state);
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Oauth2UserCreateResult createUser(Oauth2UserCreateRequest request) {
        SysUser sysUser = request.getUser();
        userService.insertSelective(sysUser);

        SysUserOauth2 userOauth2 = request.getUserOauth2();
        // The link's uid is read from sysUser after the insert, so it depends on the insert
        // filling in the user id.
        userOauth2.setUid(sysUser.getUserId());
        userOauth2Service.insertSelective(userOauth2);

        Oauth2UserCreateResult result = new Oauth2UserCreateResult();
        // Tokens are created only after both rows have been inserted.
        TokenPair tokenPair = userService.createTokenPair(sysUser);
        result.setAccessToken(tokenPair.getAccessToken());
        result.setRefreshToken(tokenPair.getRefreshToken());
        return result;
    }
}
