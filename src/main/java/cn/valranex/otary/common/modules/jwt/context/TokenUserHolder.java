/*
 * Per-thread slot for the current request's user. TokenInterceptor clears and fills it before the
 * handler runs and clears it after completion; code in between reads it.
 */
package cn.valranex.otary.common.modules.jwt.context;

import cn.valranex.otary.common.exception.AppException;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;

import org.springframework.http.HttpStatus;

/**
 * 当前请求的登录用户
 */
public final class TokenUserHolder {

    private static final ThreadLocal<AuthenticatedUserDetails> HOLDER = new ThreadLocal<>();

    private TokenUserHolder() {
    }

    public static AuthenticatedUserDetails get() {
        return HOLDER.get();
    }

    public static void set(AuthenticatedUserDetails userDetails) {
        HOLDER.set(userDetails);
    }

    public static void clear() {
        HOLDER.remove();
    }

    /**
     * TokenInterceptor calls this to enforce login, so a request without a resolved user stops
     * here with a 401.
     */
    public static AuthenticatedUserDetails getOrElseThrow() {
        AuthenticatedUserDetails userDetails = HOLDER.get();
        if (userDetails == null) {
            throw AppException.builder().code(HttpStatus.UNAUTHORIZED.value()).msg("请先登录!").popupNotice(true).build();
        }
        return userDetails;
    }
}
