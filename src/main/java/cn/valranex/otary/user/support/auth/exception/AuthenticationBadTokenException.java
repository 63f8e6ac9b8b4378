/*
 * Signals a rejected authentication token, built with HTTP 401 Unauthorized as its code, the given
 * message and popup notice enabled.
 */
package cn.valranex.otary.user.support.auth.exception;

import cn.valranex.otary.common.exception.AppException;

import org.springframework.http.HttpStatus;

/**
 * 鉴权-token异常
 */
public class AuthenticationBadTokenException extends AuthenticationException {
	public AuthenticationBadTokenException(String msg) {
		super(
				AppException
						.builder()
						.code(HttpStatus.UNAUTHORIZED.value())
						.msg(msg)
						.popupNotice(true)
		);
	}
}
