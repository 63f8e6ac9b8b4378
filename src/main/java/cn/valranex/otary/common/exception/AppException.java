/*
 * Runtime exception that carries a response code and a popup flag. Callers build it with the
 * fluent Builder, and AppExceptionHandler turns it into a response.
 */
package cn.valranex.otary.common.exception;

import org.springframework.http.HttpStatus;

/**
 * 业务异常：携带返回给客户端的状态码、消息及是否弹窗提示
 */
public class AppException extends RuntimeException {

    private final Integer code;

    private final boolean popupNotice;

    /**
     * The message and cause go to RuntimeException, so getMessage() returns the builder's msg,
     * which is null if msg() was never called.
     */
    public AppException(Builder builder) {
        super(builder.msg, builder.cause);
        this.code = builder.code;
        this.popupNotice = builder.popupNotice;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Integer getCode() {
        return code;
    }

    public boolean isPopupNotice() {
        return popupNotice;
    }

    public static class Builder {
        /**
         * An exception built without code() carries 400.
         */
        private Integer code = HttpStatus.BAD_REQUEST.value();
        private String msg;
        private boolean popupNotice;
        private Throwable cause;

        /**
         * Because code has a default and this setter takes a primitive int, getCode() never
         * returns null.
         */
        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder popupNotice(boolean popupNotice) {
            this.popupNotice = popupNotice;
            return this;
        }

        public Builder cause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public AppException build() {
            return new AppException(this);
        }
    }
}
