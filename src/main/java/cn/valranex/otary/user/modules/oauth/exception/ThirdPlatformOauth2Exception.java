/*
 * Reports failures of third-party OAuth2 logins as AppException errors built with the popup-notice
 * flag set.
 */
package cn.valranex.otary.user.modules.oauth.exception;

import cn.valranex.otary.common.exception.AppException;

public class ThirdPlatformOauth2Exception extends AppException {

	/**
	 * Keeps the underlying exception as the cause, so its stack trace stays attached.
	 */
	public ThirdPlatformOauth2Exception(String msg, Exception e) {
		super(AppException.builder().msg(msg).cause(e).popupNotice(true));
	}

	public ThirdPlatformOauth2Exception(String msg) {
		super(AppException.builder().msg(msg).popupNotice(true));
	}
}
