/*
 * Tries strategies in list order and returns the first user that passes support, preAuthenticate,
 * authenticate and postAuthenticate; a false check moves on to the next strategy, and null comes
 * back when none succeeds.
 */
package cn.valranex.otary.user.support.auth.strategy;

import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DefaultAuthenticationStrategyManager implements AuthenticationStrategyManager {

	private List<AuthenticationStrategy> authenticationStrategies;

	public DefaultAuthenticationStrategyManager(List<AuthenticationStrategy> authenticationStrategies) {
		this.authenticationStrategies = authenticationStrategies;
	}

	@Override
	public AuthenticatedUserDetails authenticate(HttpServletRequest request) {
		for (AuthenticationStrategy authenticationStrategy : authenticationStrategies) {
			// clearCache runs in finally, so each strategy tried is cleared even when one of its
			// calls throws; that exception then ends the loop and propagates.
			try {
				// 检查是否支持
				if (!authenticationStrategy.support(request)) {
					continue;
				}
				// 执行预认证
				if (!authenticationStrategy.preAuthenticate(request)) {
					continue;
				}
				// 执行认证
				AuthenticatedUserDetails userDetails = authenticationStrategy.authenticate(request);
				// 执行后认证
				if (authenticationStrategy.postAuthenticate(request, userDetails)) {
					// 返回认证成功的用户信息
					return userDetails;
				}
			} finally {
				// 清除缓存
				authenticationStrategy.clearCache();
			}
		}
		return null;
	}
}
