/*
 * Base for authentication strategies: reads the requested auth mode from a request parameter or
 * the JSON body, and keeps the parsed body map in a ThreadLocal so subclasses read their own
 * fields from it without parsing again. clearCache must run after each authentication, otherwise
 * the next request served by the same thread would see the previous body.
 */
package cn.valranex.otary.user.support.auth.strategy;

import cn.valranex.otary.user.constants.enums.AuthMode;
import cn.valranex.otary.user.properties.AuthenticationProperties;
import cn.valranex.otary.user.support.auth.exception.AuthenticationBadFieldValueException;
import cn.valranex.toolkit.spring.http.HttpRequestWrapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.ServletRequestUtils;

public abstract class AbstractAuthenticationStrategy implements AuthenticationStrategy {

	private static final Logger log = LoggerFactory.getLogger(AbstractAuthenticationStrategy.class);
	/**
	 * 认证配置
	 */
	protected AuthenticationProperties authenticationProperties;

	protected ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Per-thread parsed body; null means not parsed yet or parsing failed, an empty map means a
	 * blank body.
	 */
	protected ThreadLocal<Map<String, String>> requestBodyHolder = new ThreadLocal<>();

	public AbstractAuthenticationStrategy(AuthenticationProperties authenticationProperties) {
		this.authenticationProperties = authenticationProperties;
	}

	/**
	 * 获取认证模式
	 */
	protected AuthMode obtainAuthMode(HttpServletRequest request) {
		try {
			// 认证模式字段
			String authModeFieldName = authenticationProperties.getLogin().getAuthModeFieldName();
			// 先获取请求参数中的字段值
			Integer authModeId = ServletRequestUtils.getIntParameter(request, authModeFieldName);
			if (authModeId != null) {
				return AuthMode.of(authModeId);
			}
			if (requestBodyHolder.get() == null) {
				requestBodyHolder.set(parseRequestBodyAsMap(request));
			}
			// Jackson keeps JSON numbers as Integer inside this map despite its String value type;
			// MapUtils converts either a number or a numeric string.
			Map<String, String> bodyMap = requestBodyHolder.get();
			// 检查认证模式字段是否存在
			if (bodyMap != null && bodyMap.containsKey(authModeFieldName)) {
				// 获取对应的字段值
				authModeId = MapUtils.getInteger(bodyMap, authModeFieldName);
			}
			if (authModeId == null) {
				// 抛出认证异常
				throw new AuthenticationBadFieldValueException(authModeFieldName, "获取不到认证模式!");
			}
			return AuthMode.of(authModeId);
		} catch (Exception e) {
			// Any exception from the block, including the one thrown above for a missing field, is
			// replaced by this generic error without a field name.
			throw new AuthenticationBadFieldValueException(null, "获取认证模式出错!");
		}
	}

	/**
	 * 获取请求body中的字符串
	 *
	 * @param request
	 * @return
	 */
	protected String getRequestBodyString(HttpServletRequest request) {
		HttpRequestWrapper httpRequestWrapper = new HttpRequestWrapper(request);
		String body = null;
		try {
			body = httpRequestWrapper.getBodyString();
		} catch (IOException e) {
			log.error("解析请求body参数异常！", e);
		}
		return body;
	}

	/**
	 * 解析body为Map
	 */
	protected Map<String, String> parseRequestBodyAsMap(HttpServletRequest request) {
		String requestBodyStr = getRequestBodyString(request);
		try {
			if (StringUtils.isBlank(requestBodyStr)) {
				return Collections.emptyMap();
			}
			// A body that is not a JSON object makes Jackson throw, which is logged and ends in
			// the null return below.
			return objectMapper.readValue(requestBodyStr, Map.class);
		} catch (JsonProcessingException e) {
			log.error("解析请求body参数异常！", e);
		}
		return null;
	}

	@Override
	public void clearCache() {
		// remove() drops this thread's entry so a pooled thread does not carry the body into its
		// next request.
		if (requestBodyHolder.get() != null) {
			requestBodyHolder.remove();
		}
	}
}
