/*
 * Client view of a third-party binding: the SysUserOauth2 fields without the raw backup JSON,
 * linked to the user through uid.
 */
package cn.valranex.otary.user.domain.dto.response;

import lombok.Data;

/**
 * 用户第三方认证绑定信息(不含原始数据)
 */
@Data
public class UserOauth2Result {

    private Long id;
    private Long uid;
    private String platform;
    private String openId;
    private String username;
    private String nickname;
    private String gender;
    private String description;
    private String avatarUrl;
}
