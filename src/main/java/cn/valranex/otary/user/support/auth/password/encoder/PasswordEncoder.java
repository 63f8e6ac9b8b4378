package cn.valranex.otary.user.support.auth.password.encoder;

/**
 * matches must accept whatever encode returns for the same raw password.
 */
public interface PasswordEncoder {
	/**
	 * 编码明文密码
	 *
	 * @param rawPassword 待加密的明文password
	 * @return 加密后的密码
	 */
	String encode(CharSequence rawPassword);

	/**
	 * 比较明文密码和加密密码是否相匹配
	 *
	 * @param rawPassword     比较待比较的rawPassword
	 * @param encodedPassword 加密密码
	 * @return 是否匹配
	 */
	boolean matches(CharSequence rawPassword, String encodedPassword);
}
