package cn.valranex.otary.user.support.auth.strategy;

import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;

import javax.servlet.http.HttpServletRequest;

/**
 * 认证策略管理
 */
public interface AuthenticationStrategyManager {
	/**
	 * 认证
	 *
	 * @param request
	 * @return
	 */
	AuthenticatedUserDetails authenticate(HttpServletRequest request);
}
