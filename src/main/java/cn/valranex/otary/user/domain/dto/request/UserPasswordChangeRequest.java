/*
 * Old password alongside the new one for a password change.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 修改密码请求
 */
@Data
public class UserPasswordChangeRequest {

    private String oldPwd;
    private String newPwd;
}
