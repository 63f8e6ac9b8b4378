/*
 * New email address together with a verification code.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 修改邮箱请求
 */
@Data
public class UserEmailChangeRequest {

    private String email;
    private String code;
}
