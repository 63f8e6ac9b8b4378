/*
 * User data carried in tokens and held per request. Only the id, the names and admin survive a
 * token round trip.
 */
package cn.valranex.otary.common.modules.jwt.domain.entity;

import lombok.Data;

/**
 * 已认证的用户信息
 */
@Data
public class AuthenticatedUserDetails {

    private Long userId;
    private String userName;
    private String nickName;
    private Boolean admin;
    private Integer rememberMe;
    private Object ext;
}
