/*
 * Hashes the UTF-8 bytes of a password to 32 lowercase hex characters with unsalted MD5; matches
 * re-encodes the raw password and compares the strings exactly.
 */
package cn.valranex.otary.user.support.auth.password.encoder;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5 密码编码器
 */
public class Md5PasswordEncoder implements PasswordEncoder {

	@Override
	public String encode(CharSequence rawPassword) {
		return DigestUtils.md5DigestAsHex(rawPassword.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		return rawPassword != null && encode(rawPassword).equals(encodedPassword);
	}
}
