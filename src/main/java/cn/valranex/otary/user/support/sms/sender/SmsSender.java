/*
 * Contract for generating verification codes and delivering text to an account, plus a combined
 * create-and-send call.
 */
package cn.valranex.otary.user.support.sms.sender;

import cn.valranex.otary.user.domain.vo.SmsCode;

public interface SmsSender {

    void send(String subject, String account, String text) throws Exception;

    SmsCode createCode();

    SmsCode createCodeAndSend(String subject, String account, String title) throws Exception;
}
