/*
 * Maps an account type to a code sender: EMAIL gets a new EmailSmsSender built from the shared
 * properties and email client on every call.
 */
package cn.valranex.otary.user.support.sms.factory;

import cn.valranex.otary.user.constants.enums.AccountType;
import cn.valranex.otary.user.feign.EmailFeignClient;
import cn.valranex.otary.user.properties.SmsProperties;
import cn.valranex.otary.user.support.sms.sender.EmailSmsSender;
import cn.valranex.otary.user.support.sms.sender.SmsSender;

public class SmsSenderFactory {

    private SmsProperties smsProperties;
    private EmailFeignClient emailFeignClient;

    public SmsSenderFactory(SmsProperties smsProperties, EmailFeignClient emailFeignClient) {
        this.emailFeignClient = emailFeignClient;
        this.smsProperties = smsProperties;
    }

    public SmsSender get(AccountType accountType) {
        if (AccountType.EMAIL == accountType) {
            return new EmailSmsSender(smsProperties, emailFeignClient);
        }
        // Any other type, including null, returns null, so callers must check the result.
        return null;
    }
}
