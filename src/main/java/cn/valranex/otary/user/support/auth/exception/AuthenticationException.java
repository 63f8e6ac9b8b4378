/*
 * Common abstract parent of the authentication errors, passing a prepared AppException builder
 * straight to AppException.
 */
package cn.valranex.otary.user.support.auth.exception;

import cn.valranex.otary.common.exception.AppException;

/**
 * 鉴权异常
 */
public abstract class AuthenticationException extends AppException {
	public AuthenticationException(AppException.Builder builder) {
		super(builder);
	}
}
