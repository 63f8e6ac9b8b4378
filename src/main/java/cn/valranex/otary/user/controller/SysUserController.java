/*
 * Exposes the user REST API under /users and forwards each call to SysUserService. It covers
 * login, registration, logout and token refresh, along with profile, avatar, settings, email and
 * password changes. Admin endpoints list users, enable or disable them and create tokens for a
 * given user. Authentication marks endpoints that need a logged-in user and AdminPermission marks
 * those for administrators, while AvoidRepeatCommit guards login, registration and profile updates
 * and AuthLogging records login and logout. Tokens come back either as a TokenPair or copied into
 * a LoginResult or RegisterResult.
 */
package cn.valranex.otary.user.controller;

import cn.valranex.otary.common.controller.BaseController;
import cn.valranex.otary.common.domain.entity.PageParam;
import cn.valranex.otary.common.domain.entity.PageResult;
import cn.valranex.otary.common.modules.jwt.annotation.AdminPermission;
import cn.valranex.otary.common.modules.jwt.annotation.Authentication;
import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.common.modules.protect.repeat.annotation.AvoidRepeatCommit;
import cn.valranex.otary.user.constants.enums.LoginLogType;
import cn.valranex.otary.user.domain.dto.request.MyPasswordChangeRequest;
import cn.valranex.otary.user.domain.dto.request.RegisterRequest;
import cn.valranex.otary.user.domain.dto.request.UserAvatarUpdateRequest;
import cn.valranex.otary.user.domain.dto.request.UserEmailChangeRequest;
import cn.valranex.otary.user.domain.dto.request.UserInfoDetailsUpdateRequest;
import cn.valranex.otary.user.domain.dto.request.UserPasswordChangeRequest;
import cn.valranex.otary.user.domain.dto.request.UserRequest;
import cn.valranex.otary.user.domain.dto.response.LoginResult;
import cn.valranex.otary.user.domain.dto.response.RegisterResult;
import cn.valranex.otary.user.domain.dto.response.UserDTO;
import cn.valranex.otary.user.domain.dto.response.UserInfoDetailsResult;
import cn.valranex.otary.user.domain.dto.response.UserOauth2Result;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.otary.user.support.auth.logging.annotation.AuthLogging;

import com.github.pagehelper.Page;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户 控制类
 */
@Api(tags = "用户API")
@RestController
@RequestMapping("/users")
public class SysUserController extends BaseController {

    @Autowired
    private SysUserService userService;

    @AvoidRepeatCommit
    @AuthLogging(type = LoginLogType.LOGIN)
    @ApiOperation(value = "用户登录")
    @ApiImplicitParams({
            // The method binds no parameters and hands the whole HttpServletRequest to
            // loginForToken, so these entries only describe the expected query values, with
            // authMode marked required and defaulting to 1.
            @ApiImplicitParam(name = "authMode", value = "认证模式", required = true, defaultValue = "1", paramType = "query"),
            @ApiImplicitParam(name = "username", value = "用户名", paramType = "query"),
            @ApiImplicitParam(name = "password", value = "密码", paramType = "query")
    })
    @PostMapping("/login")
    public LoginResult login(HttpServletRequest request) {
        TokenPair tokenPair = userService.loginForToken(request);
        // Only the access and refresh tokens are copied from the pair into the LoginResult.
        return LoginResult.builder().accessToken(tokenPair.getAccessToken()).refreshToken(tokenPair.getRefreshToken()).build();
    }

    @ApiOperation(value = "生成指定用户的token")
    @Authentication
    @AdminPermission
    @PostMapping("/{userId}/token/create")
    public TokenPair createUserToken(@PathVariable Long userId) {
        // Marked with both Authentication and AdminPermission, unlike the self-service endpoints;
        // the user id in the path, not the caller's id, selects whose tokens are created.
        return userService.createUserToken(userId);
    }

    @AvoidRepeatCommit
    @ApiOperation(value = "用户注册")
    @PostMapping("/register")
    public RegisterResult register(@RequestBody RegisterRequest registerRequest) {
        TokenPair tokenPair = userService.registerForToken(registerRequest);
        // Registration returns tokens at once, built the same way as the login result.
        return RegisterResult.builder()
                .accessToken(tokenPair.getAccessToken())
                .refreshToken(tokenPair.getRefreshToken())
                .build();
    }

    @AuthLogging(type = LoginLogType.LOGOUT)
    @ApiOperation(value = "用户退出")
    @PostMapping("/logout")
    public void logout(HttpServletRequest request) {
        // Logout passes the raw request on, as login does, and is recorded through AuthLogging
        // with type LOGOUT.
        userService.logout(request);
    }

    @Authentication
    @ApiOperation(value = "获取当前登录用户信息")
    @GetMapping("/info")
    public AuthenticatedUserDetails getUserInfo() {
        return userService.getUserInfo();
    }

    @Authentication
    @ApiOperation(value = "获取当前登录用户详细信息")
    @GetMapping("/info/details")
    public UserInfoDetailsResult getUserInfoDetails() {
        return userService.getUserInfoDetails();
    }

    @AvoidRepeatCommit
    @ApiOperation(value = "更新用户详细信息")
    @PutMapping("/info/details")
    public TokenPair updateUserInfoDetails(@RequestBody UserInfoDetailsUpdateRequest request) {
        // Returns a TokenPair from the service; the user id being updated comes from
        // TokenUserHolder inside SysUserAssembler, not from the request body.
        return userService.updateUserInfoDetails(request);
    }

    @ApiOperation(value = "更新用户头像")
    @PutMapping("/avatar")
    public void updateUserAvatar(@RequestBody UserAvatarUpdateRequest request) {
        userService.updateUserAvatar(request);
    }

    @ApiOperation(value = "刷新令牌")
    @PostMapping("/token/refresh")
    public TokenPair refreshToken(@RequestBody String refreshToken) {
        // The request body is bound as a raw String, so the refresh token is the whole body text
        // rather than a JSON field.
        return userService.refreshToken(refreshToken);
    }

    @Authentication
    @ApiOperation(value = "更新用户配置")
    @PutMapping("/settings")
    public void updateUserSettings(@RequestBody Map<String, Object> settings) throws Exception {
        // The settings map is applied to the id of the user in TokenUserHolder, never to an id
        // supplied by the client.
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        userService.updateUserSettings(userDetails.getUserId(), settings);
    }

    @Authentication
    @ApiOperation(value = "获取用户第三方认证列表")
    @GetMapping("/me/oauth2/list")
    public List<UserOauth2Result> listMyOauth2() {
        // Lists third-party logins for the caller's own id, taken from the token holder.
        AuthenticatedUserDetails userDetails = TokenUserHolder.getOrElseThrow();
        return userService.listUserOauth2(userDetails.getUserId());
    }


    @Authentication
    @ApiOperation(value = "修改邮件")
    @PostMapping("/email/change")
    public void changeEmail(@RequestBody UserEmailChangeRequest request) {
        // Email and password changes pass the request straight to the service, which decides which
        // user is changed.
        userService.changeEmail(request);
    }


    @Authentication
    @ApiOperation(value = "修改密码")
    @PostMapping("/password/change")
    public void changePassword(@RequestBody UserPasswordChangeRequest request) {
        userService.changePassword(request);
    }

    @Authentication
    @ApiOperation(value = "修改我的密码")
    @PostMapping("/password/change/mine")
    public void changeMyPassword(@RequestBody MyPasswordChangeRequest request) {
        userService.changeMyPassword(request);
    }

    @AdminPermission
    @Authentication
    @ApiOperation(value = "用户列表")
    @GetMapping("/list/page")
    public PageResult<List<UserDTO>> listByPage(UserRequest request, PageParam pageParam) {
        // startPage must run before listByPage so that the paging applies to that query; the cast
        // to Page holds only if the returned list is a Page, otherwise a ClassCastException is
        // thrown.
        startPage(pageParam);
        return PageResult.of((Page) userService.listByPage(request));
    }

    @AdminPermission
    @Authentication
    @ApiOperation(value = "启用账号")
    @PutMapping("/{userId}/enable")
    public void enable(@PathVariable Long userId) {
        // Enable and disable take the target id from the path and carry AdminPermission.
        userService.enable(userId);
    }

    @AdminPermission
    @Authentication
    @ApiOperation(value = "禁用账号")
    @PutMapping("/{userId}/disable")
    public void disable(@PathVariable Long userId) {
        userService.disable(userId);
    }

    @ApiOperation(value = "获取测试账号Token")
    @GetMapping("/test-account/token")
    public TokenPair getTestAccountToken() {
        // Takes no parameters and returns the service's test account tokens directly.
        return userService.createTestAccountToken();
    }
}
