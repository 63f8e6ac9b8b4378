/*
 * Turns every AppException thrown while handling a request into an ApiResult that carries its
 * message, code and popup flag.
 */
package cn.valranex.otary.common.exception;

import cn.valranex.otary.common.domain.entity.ApiResult;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 将业务异常转换为 ApiResult 返回：401、403 作为 HTTP 状态，其余为 400
 */
@RestControllerAdvice
public class AppExceptionHandler {

    @ExceptionHandler(AppException.class)
    public ResponseEntity<ApiResult> handle(AppException e) {
        ApiResult result = ApiResult.fail(e.getMessage());
        result.setCode(e.getCode());
        result.setPopupNotice(e.isPopupNotice());
        // For example, code 1001 gives HTTP 400 with 1001 in the body, while 401 gives HTTP 401.
        // getCode() is never null, so unboxing here cannot fail.
        boolean isHttpStatus = e.getCode() == HttpStatus.UNAUTHORIZED.value() || e.getCode() == HttpStatus.FORBIDDEN.value();
        return ResponseEntity.status(isHttpStatus ? HttpStatus.valueOf(e.getCode()) : HttpStatus.BAD_REQUEST).body(result);
    }
}
