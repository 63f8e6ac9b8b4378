package cn.valranex.otary.user.support.auth.strategy;

import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;

import javax.servlet.http.HttpServletRequest;

/**
 * 鉴权策略
 */
public interface AuthenticationStrategy {

	/**
	 * 是否支持对指定请求进行鉴权（调用authenticate之前会先调用此方法）
	 *
	 * @param request 请求
	 * @return 是否支持，true：支持，false：不支持
	 */
	boolean support(HttpServletRequest request);

	/**
	 * 鉴权（认证+授权）
	 *
	 * @param request 请求
	 * @return 认证用户详情
	 */
	AuthenticatedUserDetails authenticate(HttpServletRequest request);

	/**
	 * 预鉴权（执行认证前的钩子）
	 *
	 * @param request 请求
	 * @return 是否继续鉴权，true：继续，false：停止
	 */
	default boolean preAuthenticate(HttpServletRequest request) {
		// Returning false makes the manager skip to the next strategy without calling
		// authenticate.
		return true;
	}

	/**
	 * 后鉴权（执行认证后的钩子）
	 *
	 * @param request 请求
	 * @return 是否认证成功，true：是，false：否
	 */
	default boolean postAuthenticate(HttpServletRequest request, AuthenticatedUserDetails userDetails) {
		// Returning false makes the manager try the next strategy; returning true makes
		// userDetails the result.
		return true;
	}

	/**
	 * 鉴权结束后调用，清除当前请求内使用的缓存
	 */
	void clearCache();
}
