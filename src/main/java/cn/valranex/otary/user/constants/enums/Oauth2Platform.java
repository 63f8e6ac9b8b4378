/*
 * Third-party platforms a user can sign in with: GitHub, Weibo and QQ.
 */
package cn.valranex.otary.user.constants.enums;

/**
 * 第三方认证平台枚举
 */
public enum Oauth2Platform {

    GITHUB,

    WEIBO,

    QQ
}
