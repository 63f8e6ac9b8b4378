/*
 * Carries only the new password for the current user.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 修改我的密码请求(无需原密码)
 */
@Data
public class MyPasswordChangeRequest {

    private String newPwd;
}
