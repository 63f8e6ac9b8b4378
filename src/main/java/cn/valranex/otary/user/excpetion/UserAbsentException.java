/*
 * Application exception for a missing user, with the USER_ABSENT code and popup flag; the
 * no-argument form uses USER_ABSENT's own message.
 */
package cn.valranex.otary.user.excpetion;

import cn.valranex.otary.common.constants.Commons;
import cn.valranex.otary.common.exception.AppException;

public class UserAbsentException extends AppException {

    public UserAbsentException() {
        this(Commons.HttpStatus.USER_ABSENT.msg());
    }

    public UserAbsentException(String msg) {
        super(AppException.builder().code(Commons.HttpStatus.USER_ABSENT.code()).msg(msg).popupNotice(true));
    }
}
