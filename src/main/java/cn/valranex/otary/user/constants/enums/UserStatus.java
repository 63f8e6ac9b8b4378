/*
 * Lists the user account states, each paired with the integer code that value() returns: 0, 1 or
 * 2.
 */
package cn.valranex.otary.user.constants.enums;

/**
 * 用户状态枚举
 */
public enum UserStatus {

    // 未验证
    UN_VERIFIED(0),

    // 启用
    ENABLE(1),

    // 禁用
    DISABLE(2);

    Integer value;

    UserStatus(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
