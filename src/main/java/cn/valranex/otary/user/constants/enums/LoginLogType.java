/*
 * Kinds of login log entries, each paired with the display label that text() returns.
 */
package cn.valranex.otary.user.constants.enums;

/**
 * 登录日志类型枚举
 */
public enum LoginLogType {

    // 登录
    LOGIN("登录"),

    // 退出
    LOGOUT("退出"),

    // GitHub登录
    GITHUB_LOGIN("GitHub登录"),

    // 微博登录
    WEIBO_LOGIN("微博登录"),

    // QQ登录
    QQ_LOGIN("QQ登录");

    String text;

    LoginLogType(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
