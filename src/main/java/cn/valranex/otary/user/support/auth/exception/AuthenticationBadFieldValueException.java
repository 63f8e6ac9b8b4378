/*
 * Signals a missing or unreadable authentication request field: builds the parent exception with
 * the BAD_AUTH_FIELD_VALUE status code, popup notice on, the given message and an optional cause.
 */
package cn.valranex.otary.user.support.auth.exception;

import cn.valranex.otary.common.constants.Commons;
import cn.valranex.otary.common.exception.AppException;

public class AuthenticationBadFieldValueException extends AuthenticationException {
	public AuthenticationBadFieldValueException(String fieldName, String msg) {
		this(fieldName, msg, null);
	}

	public AuthenticationBadFieldValueException(String fieldName, String msg, Throwable cause) {
		super(AppException
				.builder()
				.code(Commons.HttpStatus.BAD_AUTH_FIELD_VALUE.code())
				.popupNotice(true)
				.msg(msg)
				.cause(cause));

	}
}
