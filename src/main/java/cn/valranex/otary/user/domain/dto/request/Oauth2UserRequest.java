/*
 * Filters for finding third-party bindings by user id, open id or platform name.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 用户第三方认证绑定查询条件
 */
@Data
public class Oauth2UserRequest {

    private Long userId;
    private String openId;
    private String platform;
}
