/*
 * Hashes with a fresh random salt from BCrypt.gensalt on each encode, so one password yields a
 * different string every time, and verifies through BCrypt.checkpw.
 */
package cn.valranex.otary.user.support.auth.password.encoder;

import org.springframework.security.crypto.bcrypt.BCrypt;

/**
 * BCrypt 密码编码器: salted, slow hashes. matches also accepts the MD5 hashes stored before.
 */
public class BcryptPasswordEncoder implements PasswordEncoder {

	private final Md5PasswordEncoder md5PasswordEncoder = new Md5PasswordEncoder();

	@Override
	public String encode(CharSequence rawPassword) {
		return BCrypt.hashpw(rawPassword.toString(), BCrypt.gensalt());
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		// Null arguments and any stored value not starting with $2 go to the MD5 check, which
		// returns false for a null raw password.
		if (rawPassword == null || encodedPassword == null || !encodedPassword.startsWith("$2")) {
			return md5PasswordEncoder.matches(rawPassword, encodedPassword);
		}
		return BCrypt.checkpw(rawPassword.toString(), encodedPassword);
	}
}
