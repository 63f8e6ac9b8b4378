/*
 * Holds per-user objects in an in-process Guava cache registered as a Spring bean; each entry
 * lasts two hours from its last write, and the cache evicts entries once it would exceed 1000.
 */
package cn.valranex.otary.user.support.auth.cache.ext;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * 用户缓存在内存中
 */
@Component
public class UserDetailsMemoryCache implements UserDetailsCache {

	Cache<Long, Object> cache = CacheBuilder.newBuilder()
			.maximumSize(1000)
			.expireAfterWrite(2, TimeUnit.HOURS)
			.build();

	@Override
	public Object getByUserId(Long userId) {
		// Null when the ID was never stored, was removed, or its entry expired or was evicted.
		return cache.getIfPresent(userId);
	}

	@Override
	public void put(Long userId, Object ext) {
		cache.put(userId, ext);
	}

	@Override
	public void removeByUserId(Long userId) {
		cache.invalidate(userId);
	}
}
