/*
 * Creates numeric verification codes and delivers them by email through a Feign client.
 * createCodeAndSend makes a code, prefixes the optional title and sends the text. send throws an
 * AppException with a popup notice when the email service reports failure, so in that case no code
 * is returned.
 */
package cn.valranex.otary.user.support.sms.sender;

import cn.valranex.otary.common.domain.entity.ApiResult;
import cn.valranex.otary.common.exception.AppException;
import cn.valranex.otary.message.modules.email.domain.dto.request.TextEmailRequest;
import cn.valranex.otary.user.domain.vo.SmsCode;
import cn.valranex.otary.user.feign.EmailFeignClient;
import cn.valranex.otary.user.properties.SmsProperties;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSmsSender implements SmsSender {
    private static final Logger log = LoggerFactory.getLogger(EmailSmsSender.class);

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private SmsProperties smsProperties;
    private EmailFeignClient emailFeignClient;

    public EmailSmsSender(SmsProperties smsProperties, EmailFeignClient emailFeignClient) {
        this.emailFeignClient = emailFeignClient;
        this.smsProperties = smsProperties;
    }

    @Override
    public void send(String subject, String account, String text) {
        TextEmailRequest textEmailRequest = new TextEmailRequest();
        textEmailRequest.setTo(account);
        textEmailRequest.setSubject(subject);
        textEmailRequest.setContent(text);

        ApiResult apiResult = emailFeignClient.sendTextEmail(textEmailRequest);
        // The service's own message goes only to the log; the user sees a fixed failure text.
        if (!apiResult.isSuccess()) {
            log.error("验证码发送失败 => {}", apiResult.getMsg());
            throw AppException.builder().popupNotice(true).msg("验证码发送失败!").build();
        }
    }

    @Override
    public SmsCode createCode() {

        // 生成验证码
        String code = RandomStringUtils.random(smsProperties.getCodeLength(), 0, 0, false, true, null, SECURE_RANDOM);
        // With start and end 0, letters false and numbers true, RandomStringUtils draws codeLength
        // ASCII digits from SECURE_RANDOM; length 6 might give 042917, leading zero kept, wrapped
        // as 验证码: 【042917】.
        return new SmsCode(code, "验证码: 【" + code + "】");
    }

    @Override
    public SmsCode createCodeAndSend(String subject, String account, String title) throws Exception {
        SmsCode smsCode = createCode();
        // 发送
        send(subject, account, (StringUtils.isBlank(title) ? "" : ("【" + title + "】")) + smsCode.getText());

        // Reached only after send succeeds; title "Login" gives the body 【Login】验证码: 【042917】, a
        // blank title just 验证码: 【042917】.
        return smsCode;
    }
}
