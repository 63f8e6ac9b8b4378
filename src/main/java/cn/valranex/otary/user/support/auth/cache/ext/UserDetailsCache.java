/*
 * Caches one object per user ID, with lookup, store and removal.
 */
package cn.valranex.otary.user.support.auth.cache.ext;

public interface UserDetailsCache {
	Object getByUserId(Long userId);

	void put(Long userId, Object ext);

	void removeByUserId(Long userId);
}
