/*
 * send must run for an account before any check on it can pass: it picks a sender by account type
 * and caches the code that sender produced. validate compares codes and counts misses, check
 * builds single use on top of it, and checkAndCreateToken runs check before issuing tokens for
 * email accounts.
 */
package cn.valranex.otary.user.service.impl;

import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;
import cn.valranex.otary.user.constants.enums.AccountType;
import cn.valranex.otary.user.domain.dto.request.CaptchaSendRequest;
import cn.valranex.otary.user.domain.dto.request.CaptchaValidateRequest;
import cn.valranex.otary.user.domain.entity.SysUser;
import cn.valranex.otary.user.domain.vo.SmsCode;
import cn.valranex.otary.user.excpetion.BadCaptchaCodeException;
import cn.valranex.otary.user.excpetion.UserAbsentException;
import cn.valranex.otary.user.service.CaptchaService;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.otary.user.support.sms.cache.SmsCodeCache;
import cn.valranex.otary.user.support.sms.factory.SmsSenderFactory;
import cn.valranex.otary.user.support.sms.sender.SmsSender;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends and checks captcha codes; each code is kept in SmsCodeCache under the account string it
 * was sent to, until it is used or guessed wrong MAX_FAILURES times.
 */
@Service
public class CaptchaServiceImpl implements CaptchaService {

	/**
	 * Example: misses one to four keep the cached code, the fifth removes it, and any later
	 * attempt gets the send-first error.
	 */
	private static final int MAX_FAILURES = 5;

	@Autowired
	private SmsSenderFactory smsSenderFactory;
	@Autowired
	private SmsCodeCache smsCodeCache;
	@Autowired
	private SysUserService userService;

	@Override
	public void send(CaptchaSendRequest captchaSendRequest) throws Exception {
		AccountType accountType = captchaSendRequest.getAccountType();
		String title = captchaSendRequest.getTitle();
		String account = captchaSendRequest.getAccount();
		String subject = captchaSendRequest.getSubject();

		SmsSender smsSender = smsSenderFactory.get(accountType);
		SmsCode smsCode = smsSender.createCodeAndSend(subject, account, title);
		// 往缓存中置入验证码
		smsCodeCache.put(account, smsCode.getCode());
	}

	@Override
	public boolean validate(String account, String code) {
		// 从缓存中获取验证码
		String cachedCode = smsCodeCache.get(account);
		// A missing code, either never sent or already removed, throws here instead of returning
		// false.
		if (StringUtils.isBlank(cachedCode)) {
			throw new BadCaptchaCodeException("请先发送验证码！");
		}

		boolean matched = Objects.equals(code, cachedCode);
		// Only a miss calls increaseFailures, and the count it returns is compared with the limit.
		// A match leaves the code cached, because removal after success is done by check.
		if (!matched && smsCodeCache.increaseFailures(account) >= MAX_FAILURES) {
			smsCodeCache.remove(account);
		}
		return matched;
	}

	@Override
	public void check(String account, String code) throws BadCaptchaCodeException {
		// A wrong code throws before removal, which keeps the code for retries within the limit; a
		// matched code is then removed so it serves only once.
		if (!validate(account, code)) {
			throw new BadCaptchaCodeException("验证码不正确!");
		}
		// 验证码只能使用一次
		smsCodeCache.remove(account);
	}

	@Override
	public TokenPair checkAndCreateToken(CaptchaValidateRequest validateRequest) throws BadCaptchaCodeException {
		AccountType accountType = validateRequest.getAccountType();
		String account = validateRequest.getAccount();
		String code = validateRequest.getCode();

		// 校验验证码是否正确！
		check(account, code);

		/** 创建 Token: 判断是邮箱登录、还是手机号登录 */
		if (accountType == AccountType.EMAIL) {
			// check has already consumed the code, so an email with no matching user forces the
			// caller to request a new code.
			SysUser sysUser = userService.findOneByEmail(account);
			if (sysUser == null) {
				throw new UserAbsentException();
			}

			return userService.createTokenPair(sysUser);
		} else if (accountType == AccountType.MOBILE) {
			// TODO 暂未实现
		}

		return null;
	}
}
