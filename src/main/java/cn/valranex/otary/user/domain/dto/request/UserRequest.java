/*
 * Optional filters for the user list: name, email and status.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 用户列表查询条件
 */
@Data
public class UserRequest {

    private String userName;
    private String email;
    private Integer status;
}
