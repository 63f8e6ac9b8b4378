/*
 * Authenticates by user name and password when the requested auth mode is USERNAME_PASSWORD. Each
 * field comes from a request parameter first and from the parent's cached JSON body map otherwise;
 * preAuthenticate makes sure that map is loaded before authenticate reads it. A per-name failure
 * counter in the LoginContextStore refuses the name once the limit is reached, and every unknown
 * user or wrong password adds to it. On success the user is copied into AuthenticatedUserDetails,
 * and postAuthenticate stores the client IP and time as the last login.
 */
package cn.valranex.otary.user.support.auth.strategy;

import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.user.constants.enums.AuthMode;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.properties.AuthenticationProperties;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.otary.user.support.auth.exception.AuthenticationBadFieldValueException;
import cn.valranex.otary.user.support.auth.exception.AuthenticationUserException;
import cn.valranex.otary.user.support.auth.password.encoder.PasswordEncoder;
import cn.valranex.otary.user.support.auth.store.login.LoginContextStore;
import cn.valranex.toolkit.spring.http.RequestKit;

import com.github.dozermapper.core.DozerBeanMapperBuilder;
import com.github.dozermapper.core.Mapper;

import java.util.Calendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 用户名密码鉴权
 */
public class UserNamePasswordAuthenticationStrategy extends AbstractAuthenticationStrategy {

	private SysUserService userService;

	private PasswordEncoder passwordEncoder;

	private LoginContextStore loginContextStore;

	/**
	 * 对象复制器
	 */
	private final Mapper mapper = DozerBeanMapperBuilder.buildDefault();

	public UserNamePasswordAuthenticationStrategy(AuthenticationProperties authenticationProperties, SysUserService userService,
	                                              PasswordEncoder passwordEncoder, LoginContextStore loginContextStore) {
		super(authenticationProperties);
		this.userService = userService;
		this.passwordEncoder = passwordEncoder;
		this.loginContextStore = loginContextStore;
	}

	@Override
	public boolean support(HttpServletRequest request) {
		// obtainAuthMode throws instead of returning false when the mode is missing or unreadable,
		// so the manager's loop stops here in that case.
		return obtainAuthMode(request) == AuthMode.USERNAME_PASSWORD;
	}

	@Override
	public boolean preAuthenticate(HttpServletRequest request) {
		// support usually cached the body already through obtainAuthMode; it is parsed here only
		// when no map is present.
		if (requestBodyHolder.get() == null) {
			requestBodyHolder.set(parseRequestBodyAsMap(request));
		}
		return true;
	}

	/**
	 * Missing fields throw before the lock check, so they never count as failures; unknown users
	 * and wrong passwords share one message and both increment the counter for the name as
	 * submitted.
	 */
	@Override
	public AuthenticatedUserDetails authenticate(HttpServletRequest request) {
		// 用户名
		String userName = obtainUserName(request);
		// 密码
		String password = obtainPassword(request);
		// 记住我
		Integer rememberMe = obtainRememberMe(request);
		// 检查登录失败次数
		if (loginContextStore.isMaxLoginFailTimeExceeded(userName)) {
			// 抛出异常，返回BAD_USER
			throw new AuthenticationUserException(userName, "密码错误次数太多，帐号被锁定" + authenticationProperties.getLogin().getLockDuration() + "秒！");
		}
		// 根据用户名或邮箱获取用户信息
		SysUser sysUser = userService.findOneByUserNameOrEmail(userName);
		// 判断用户是否存在
		if (sysUser == null) {
			// 增加登录失败次数
			loginContextStore.increaseLoginFailTimes(userName);
			// 抛出异常，返回BAD_USER
			throw new AuthenticationUserException(userName, "用户帐号不存在或密码不正确!");
		}
		// 检查密码是否正确
		if (!passwordEncoder.matches(password, sysUser.getPassword())) {
			// 增加登录失败次数
			loginContextStore.increaseLoginFailTimes(userName);
			// 抛出异常，返回BAD_USER
			throw new AuthenticationUserException(userName, "用户帐号不存在或密码不正确!");
		}
		// Reached only when the lock check, user lookup and password match all pass; a locked name
		// is refused before its password is checked, so even the right password fails until the
		// window expires.
		AuthenticatedUserDetails userDetails = mapper.map(sysUser, AuthenticatedUserDetails.class);
		userDetails.setRememberMe(rememberMe);
		return userDetails;
	}

	@Override
	public boolean postAuthenticate(HttpServletRequest request, AuthenticatedUserDetails userDetails) {
		// 更新登录信息
		updateLastLoginInfo(request, userDetails);
		// Always true, so whatever authenticate produced is what the manager returns.
		return true;
	}

	/**
	 * 更新用户登录IP及登录时间
	 */
	private void updateLastLoginInfo(HttpServletRequest request, AuthenticatedUserDetails userDetails) {
		// Built fresh with just the key and the two login fields rather than reusing the loaded
		// user.
		SysUser sysUser = new SysUser();
		sysUser.setUserId(userDetails.getUserId());
		// 登录IP
		sysUser.setLastLoginIp(RequestKit.getClientIp(request));
		// 登录时间
		sysUser.setLastLoginTime(Calendar.getInstance().getTime());
		userService.updateByPrimaryKeySelective(sysUser);
	}

	private String obtainUserName(HttpServletRequest request) {
		String userNameFieldName = authenticationProperties.getLogin().getUserNameFieldName();
		// 先从请求中获取用户名
		String userName = request.getParameter(userNameFieldName);
		// A blank parameter counts as absent and falls through to the body.
		if (!StringUtils.isBlank(userName)) {
			return userName;
		}
		Map<String, String> bodyMap = requestBodyHolder.get();
		// 检查username字段是否存在
		if (bodyMap != null && bodyMap.containsKey(userNameFieldName)) {
			// 获取用户名
			userName = MapUtils.getString(bodyMap, userNameFieldName);
		}
		// Blank in both places, including when the body failed to parse and the map is null, ends
		// in the field error.
		if (!StringUtils.isBlank(userName)) {
			return userName;
		}
		throw new AuthenticationBadFieldValueException(userNameFieldName, "用户名为空!");
	}

	private String obtainPassword(HttpServletRequest request) {
		String passwordFieldName = authenticationProperties.getLogin().getPasswordFieldName();
		// 先从请求中获取密码
		String password = request.getParameter(passwordFieldName);
		// Same lookup order as the user name: a non-blank parameter wins, then the body value,
		// else the field error.
		if (!StringUtils.isBlank(password)) {
			return password;
		}
		Map<String, String> bodyMap = requestBodyHolder.get();
		// 检查password字段是否存在
		if (bodyMap != null && bodyMap.containsKey(passwordFieldName)) {
			// 获取密码
			password = MapUtils.getString(bodyMap, passwordFieldName);
		}
		if (!StringUtils.isBlank(password)) {
			return password;
		}
		throw new AuthenticationBadFieldValueException(passwordFieldName, "密码为空!");
	}

	/**
	 * Parameter first, parsed leniently; otherwise the body value, with 0 when the field is
	 * missing, not numeric, or the body map is null.
	 */
	private Integer obtainRememberMe(HttpServletRequest request) {
		String rememberMeFieldName = authenticationProperties.getLogin().getRememberMeFieldName();
		// 先从请求中获取记住我
		String rememberMe = request.getParameter(rememberMeFieldName);
		if (!StringUtils.isBlank(rememberMe)) {
			// A non-numeric parameter such as "true" counts as 0, as in the body.
			return NumberUtils.toInt(rememberMe);
		}
		// 兼容body中为字符串的数字和单纯数字的情况
		return MapUtils.getInteger(requestBodyHolder.get(), rememberMeFieldName, 0);
	}

}
