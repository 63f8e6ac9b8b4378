package cn.valranex.otary.user.modules.oauth.service.impl;

import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.domain.dto.response.Oauth2Result;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.entity.SysUserOauth2;
import cn.valranex.otary.user.modules.oauth.core.platform.GithubOauth2;
import cn.valranex.otary.user.modules.oauth.core.platform.QqOauth2;
import cn.valranex.otary.user.modules.oauth.core.platform.WeiboOauth2;
import cn.valranex.otary.user.modules.oauth.domain.dto.request.Oauth2UserCreateRequest;
import cn.valranex.otary.user.modules.oauth.domain.dto.response.Oauth2UserCreateResult;
import cn.valranex.otary.user.modules.oauth.properties.GithubOauth2Properties;
import cn.valranex.otary.user.modules.oauth.properties.QqOauth2Properties;
import cn.valranex.otary.user.modules.oauth.properties.WeiboOauth2Properties;
import cn.valranex.otary.user.modules.oauth.service.Oauth2Service;
import cn.valranex.otary.user.service.SysUserOauth2Service;
import cn.valranex.otary.user.service.SysUserService;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * 三方授权登录
 */
@Service
public class Oauth2ServiceImpl implements Oauth2Service {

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

    @Override
    public Oauth2Result githubCallback(String code, String state) throws Exception {
        GithubOauth2 githubOauth2 = new GithubOauth2(restTemplate, userService, mapper, githubOauth2Properties);
        return githubOauth2.callback(code, state);
    }

    @Override
    public Oauth2Result weiboCallback(String code, String state) throws Exception {
        WeiboOauth2 weiboOauth2 = new WeiboOauth2(restTemplate, userService, mapper, weiboOauth2Properties);
        return weiboOauth2.callback(code, state);
    }

    @Override
    public Oauth2Result qqCallback(String code, String state) throws Exception {
        QqOauth2 qqOauth2 = new QqOauth2(restTemplate, userService, mapper, qqOauth2Properties);
        return qqOauth2.callback(code, state);
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Oauth2UserCreateResult createUser(Oauth2UserCreateRequest request) {
        SysUser sysUser = request.getUser();
        userService.insertSelective(sysUser);

        SysUserOauth2 userOauth2 = request.getUserOauth2();
        userOauth2.setUid(sysUser.getUserId());
        userOauth2Service.insertSelective(userOauth2);

        Oauth2UserCreateResult result = new Oauth2UserCreateResult();
        TokenPair tokenPair = userService.createTokenPair(sysUser);
        result.setAccessToken(tokenPair.getAccessToken());
        result.setRefreshToken(tokenPair.getRefreshToken());
        return result;
    }
}
