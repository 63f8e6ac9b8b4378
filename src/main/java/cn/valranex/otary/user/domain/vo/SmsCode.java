/*
 * Pairs a generated verification code with the message text that carries it.
 */
package cn.valranex.otary.user.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 验证码: code 为验证码, text 为发送的文本
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SmsCode {

    private String code;
    private String text;
}
