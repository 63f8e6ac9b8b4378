/*
 * Account and code to check against a sent verification code; no field carries a validation
 * constraint.
 */
package cn.valranex.otary.user.domain.dto.request;

import cn.valranex.otary.user.constants.enums.AccountType;

import lombok.Data;

/**
 * 校验验证码请求
 */
@Data
public class CaptchaValidateRequest {

    private AccountType accountType;
    private String account;
    private String code;
}
