package cn.valranex.otary.common.domain.entity;

import lombok.Data;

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
        result.setCode(200);
        result.setMsg("ok");
        result.setData(data);
        return result;
    }

    public static ApiResult fail(String msg) {
        ApiResult result = new ApiResult();
        result.setCode(500);
        result.setMsg(msg);
        return result;
    }
}
