/*
 * Lists login modes by their stored id; of() maps an id back to its mode.
 */
package cn.valranex.otary.user.constants.enums;

import java.util.Objects;

/**
 * 认证模式枚举
 */
public enum AuthMode {

    // 用户名密码
    USERNAME_PASSWORD(1);

    Integer id;

    AuthMode(Integer id) {
        this.id = id;
    }

    public Integer id() {
        return id;
    }

    /**
     * Objects.equals lets a null id reach the exception instead of failing on unboxing. For
     * example, of(1) gives USERNAME_PASSWORD and of(2) throws IllegalArgumentException.
     */
    public static AuthMode of(Integer id) {
        for (AuthMode authMode : values()) {
            if (Objects.equals(authMode.id, id)) {
                return authMode;
            }
        }
        throw new IllegalArgumentException("Unknown auth mode: " + id);
    }
}
