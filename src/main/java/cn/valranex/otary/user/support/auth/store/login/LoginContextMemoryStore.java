/*
 * Counts failed logins per key in a Guava cache whose entries expire lockDuration seconds after
 * the latest failure, and reports a key as locked once its count reaches the configured maximum.
 */
package cn.valranex.otary.user.support.auth.store.login;

import cn.valranex.otary.user.properties.AuthenticationProperties;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class LoginContextMemoryStore implements LoginContextStore {

	private Cache<Object, Integer> loginFailCounter;

	private AuthenticationProperties authenticationProperties;

	public LoginContextMemoryStore(AuthenticationProperties authenticationProperties) {
		this.authenticationProperties = authenticationProperties;
		// Expiry counts from the last write, so each failure restarts the lock window, measured in
		// seconds.
		this.loginFailCounter = CacheBuilder.newBuilder()
				.expireAfterWrite(authenticationProperties.getLogin().getLockDuration(), TimeUnit.SECONDS)
				.build();
	}

	@Override
	public void increaseLoginFailTimes(Object key) {
		// An absent or expired entry restarts counting from zero, e.g. after the window lapses the
		// next failure stores 1.
		Integer count = loginFailCounter.getIfPresent(key);
		if (count == null) {
			count = 0;
		}
		loginFailCounter.put(key, ++count);
	}

	@Override
	public boolean isMaxLoginFailTimeExceeded(Object key) {
		Integer count = loginFailCounter.getIfPresent(key);
		if (count == null) {
			count = 0;
		}
		// Reaching the limit is enough: with a maximum of 5, the fifth failure already locks the
		// key.
		return count >= authenticationProperties.getLogin().getMaxLoginFailTimes();
	}
}
