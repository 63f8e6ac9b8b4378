/*
 * Sign-up data: credentials, an email with its verification code, and a display name.
 */
package cn.valranex.otary.user.domain.dto.request;

import lombok.Data;

/**
 * 用户注册请求
 */
@Data
public class RegisterRequest {

    private String userName;
    private String password;
    private String email;
    private String captcha;
    private String nickName;
}
