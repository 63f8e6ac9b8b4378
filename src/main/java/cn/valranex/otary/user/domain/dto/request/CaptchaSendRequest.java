/*
 * Request to send a verification code to an email or mobile account. Bean validation requires the
 * type and the account; subject and title are optional.
 */
package cn.valranex.otary.user.domain.dto.request;

import cn.valranex.otary.user.constants.enums.AccountType;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 发送验证码请求
 */
@Data
public class CaptchaSendRequest {

    @NotNull
    private AccountType accountType;
    @NotBlank
    private String account;
    private String subject;
    private String title;
}
