package cn.valranex.otary.user.support.sms.cache;

/**
 * Implementations map an account string to its latest verification code.
 */
public interface SmsCodeCache {

    /**
     * 保存验证码
     *
     * @param account 要保存到的key
     * @param code    验证码
     */
    public void put(String account, String code);

    /**
     * 获取验证码
     *
     * @param account 要保存到的key
     * @return 验证码
     */
    public String get(String account);
}
