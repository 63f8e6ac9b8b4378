package cn.valranex.otary.user.constants.enums;

/**
 * 账号类型枚举
 */
public enum AccountType {

    // 邮箱
    EMAIL,

    // 手机号
    MOBILE
}
