/*
 * Holds shared constants; the nested HttpStatus enum pairs each business error code with the
 * user-facing message that code() and msg() return.
 */
package cn.valranex.otary.common.constants;

/**
 * 公共常量
 */
public final class Commons {

    private Commons() {
    }

    /**
     * 业务状态码
     */
    public enum HttpStatus {

        // 验证码错误
        BAD_CAPTCHA(1001, "验证码错误!"),

        // 用户不存在
        USER_ABSENT(1002, "用户不存在!"),

        // 用户异常
        BAD_USER(1003, "用户信息有误!"),

        // 认证字段值错误
        BAD_AUTH_FIELD_VALUE(1004, "认证字段值错误!");

        /**
         * Codes run from 1001 to 1004, outside the 100–599 range of HTTP statuses.
         */
        private final int code;
        private final String msg;

        HttpStatus(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int code() {
            return code;
        }

        public String msg() {
            return msg;
        }
    }
}
