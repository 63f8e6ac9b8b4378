/*
 * Separates a callback that binds a platform account (BIND) from one that signs in or registers
 * (NEW).
 */
package cn.valranex.otary.user.modules.oauth.constants.enums;

/**
 * Oauth2类型
 */
public enum Oauth2Type {

    /**
     * 新认证
     */
    NEW,

    /**
     * 绑定
     */
    BIND,

    ;

}
