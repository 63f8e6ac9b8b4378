package cn.valranex.otary.user.support.auth.store.login;

/**
 * 登录上下文存储
 */
public interface LoginContextStore {

	/**
	 * 增加登录失败次数
	 *
	 * @param key
	 */
	void increaseLoginFailTimes(Object key);

	/**
	 * 判断是否已达到或超过最大登录失败次数
	 *
	 * @param key
	 * @return true: 已达到或超过最大登录失败次数; false: 未达到
	 */
	boolean isMaxLoginFailTimeExceeded(Object key);
}
