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

    /**
     * 删除验证码及其错误次数
     *
     * @param account 要删除的key
     */
    public void remove(String account);

    /**
     * 记一次错误的验证码
     *
     * @param account 验证码的key
     * @return 当前验证码的错误次数
     */
    public long increaseFailures(String account);
}
