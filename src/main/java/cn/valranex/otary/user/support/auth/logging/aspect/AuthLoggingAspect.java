/*
 * Around advice for methods annotated with AuthLogging: it fills a login log entry from the
 * current HTTP request, runs the method, then adds the outcome and saves the entry in a finally
 * block. Before the call it records client IP, time, source URL, the raw user agent with the
 * browser and OS parsed from it, and the annotation's type. On success it adds duration, status
 * 200, a success message and the holder's user; on failure it adds the exception message, plus
 * code and attempted name for user errors, and rethrows unchanged.
 */
package cn.valranex.otary.user.support.auth.logging.aspect;

import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.user.domain.entity.SysLoginLog;
import cn.valranex.otary.user.service.SysLoginLogService;
import cn.valranex.otary.user.support.auth.exception.AuthenticationUserException;
import cn.valranex.otary.user.support.auth.logging.annotation.AuthLogging;
import cn.valranex.toolkit.spring.aop.JoinPointWrapper;
import cn.valranex.toolkit.spring.http.HttpHolder;
import cn.valranex.toolkit.spring.http.HttpRequestWrapper;

import cz.mallat.uasparser.OnlineUpdater;
import cz.mallat.uasparser.UASparser;
import cz.mallat.uasparser.UserAgentInfo;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

@Aspect
@Component
public class AuthLoggingAspect {
	private static final Logger log = LoggerFactory.getLogger(AuthLoggingAspect.class);

	@Autowired
	private SysLoginLogService loginLogService;

	/**
	 * Shared by every advice call and built once at class load from the user-agent data bundled
	 * with the parser library.
	 */
	private static UASparser uasParser = null;

	static {
		try {
			uasParser = new UASparser(OnlineUpdater.getVendoredInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Pointcut("@annotation(cn.valranex.otary.user.support.auth.logging.annotation.AuthLogging)")
	public void authLogging() {
	}

	@Around("authLogging()")
	public Object process(ProceedingJoinPoint joinPoint) throws Throwable {
		JoinPointWrapper joinPointWrapper = new JoinPointWrapper(joinPoint);
		HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper(HttpHolder.getRequest());
		SysLoginLog loginLog = new SysLoginLog();
		// 登录IP
		loginLog.setLoginIp(joinPointWrapper.getClientIp());
		// 登录时间
		loginLog.setLoginTime(Calendar.getInstance().getTime());
		// 来源
		String fromUrl = StringUtils.defaultIfBlank(httpRequestWrapper.getParameter("fromUrl"), httpRequestWrapper.getRequest().getHeader("referer"));
		loginLog.setFromUrl(fromUrl);
		// userAgent
		String userAgent = httpRequestWrapper.getUserAgent();
		// 解析客户端userAgent
		UserAgentInfo userAgentInfo = uasParser.parse(userAgent);
		// 浏览器
		loginLog.setBrowser(userAgentInfo.getUaName());
		// 操作系统
		loginLog.setOs(userAgentInfo.getOsName());
		loginLog.setUserAgent(userAgent);
		AuthLogging anno = joinPointWrapper.getAnnotation(AuthLogging.class);
		// 登录类别
		loginLog.setType(anno.type().name());
		Object result = null;
		try {
			StopWatch clock = new StopWatch();
			clock.start();
			// Timing wraps only proceed, so the stored cost excludes building and saving the log
			// entry; when the call throws, no cost is recorded.
			result = joinPoint.proceed();
			clock.stop();
			// 耗时
			loginLog.setCost(clock.getTotalTimeMillis());
			// 状态码
			loginLog.setCode(HttpStatus.OK.value());
			// 结果消息
			loginLog.setMsg(anno.type().text() + "成功");
			// 设置用户信息
			AuthenticatedUserDetails userDetails = TokenUserHolder.get();
			// Read after proceed, so it reflects the holder as the annotated method left it; with
			// no user there, ID and name stay unset.
			if (userDetails != null) {
				// 用户ID
				loginLog.setUserId(userDetails.getUserId());
				// 用户名
				loginLog.setUserName(userDetails.getUserName());
			}
		} catch (Throwable ex) {
			// Only user errors add a status code and the attempted user name; any other failure
			// keeps just its message, with code and user unset.
			if (ex instanceof AuthenticationUserException) {
				AuthenticationUserException aue = (AuthenticationUserException) ex;
				// 状态码
				loginLog.setCode(aue.getCode());
				// 尝试的用户名
				loginLog.setUserName(aue.getUserName());
			}

			// 结果消息
			loginLog.setMsg(ex.getMessage());
			// The original exception reaches the caller unchanged, and the finally block saves the
			// entry on the way out.
			throw ex;
		} finally {
			// 记录
			loginLogService.save(loginLog);
		}
		return result;
	}
}
