/*
 * Signals a failed user login with the BAD_USER code and popup notice, and keeps the attempted
 * user name so the login logging aspect can record it.
 */
package cn.valranex.otary.user.support.auth.exception;

import cn.valranex.otary.common.constants.Commons;
import cn.valranex.otary.common.exception.AppException;

/**
 * 鉴权-用户异常
 */
public class AuthenticationUserException extends AuthenticationException {

	private String userName;

	public AuthenticationUserException(String userName, String msg) {
		super(
				AppException
						.builder()
						.code(Commons.HttpStatus.BAD_USER.code())
						.popupNotice(true)
						.msg(msg)
		);
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
