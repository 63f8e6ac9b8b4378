/*
 * Application exception for a wrong captcha, carrying the BAD_CAPTCHA code, the given message and
 * a popup-notice flag.
 */
package cn.valranex.otary.user.excpetion;

import cn.valranex.otary.common.constants.Commons;
import cn.valranex.otary.common.exception.AppException;

public class BadCaptchaCodeException extends AppException {
    public BadCaptchaCodeException(String msg) {
        super(AppException.builder().code(Commons.HttpStatus.BAD_CAPTCHA.code()).msg(msg).popupNotice(true));
    }
}
