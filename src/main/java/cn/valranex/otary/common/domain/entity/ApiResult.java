/*
 * Builds the uniform response body. success() sets success to true, code 200, message "ok" and
 * optional data; fail() sets code 500 and the given message.
 */
package cn.valranex.otary.common.domain.entity;

import lombok.Data;

import org.springframework.http.HttpStatus;

/**
 * 统一返回结果
 */
@Data
public class ApiResult {

    private boolean success;
    private Integer code;
    private String msg;
    private Object data;
    private boolean popupNotice;

    public static ApiResult success() {
        return success(null);
    }

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.setSuccess(true);
        result.setCode(HttpStatus.OK.value());
        result.setMsg("ok");
        result.setData(data);
        return result;
    }

    /**
     * success stays false and data stays null here; AppExceptionHandler overwrites this 500 with
     * the exception's own code.
     */
    public static ApiResult fail(String msg) {
        ApiResult result = new ApiResult();
        result.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
        result.setMsg(msg);
        return result;
    }
}
