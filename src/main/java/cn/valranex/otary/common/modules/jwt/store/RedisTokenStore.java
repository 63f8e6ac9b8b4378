/*
 * Keeps issued tokens in Redis so that only stored access tokens count as valid. Each token is a
 * key holding the user id and expiring with the token's own lifetime. A per-user set lists those
 * keys so removeToken can end all of a user's sessions at once. Lifetimes come from
 * JwtTokenSupport.
 */
package cn.valranex.otary.common.modules.jwt.store;

import cn.valranex.otary.common.modules.jwt.JwtTokenSupport;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis 令牌存储：token:access:{token}、token:refresh:{token} 按各自有效期保存，token:user:{userId} 记录用户的全部令牌键
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RedisTokenStore implements TokenStore {

    private static final String ACCESS_KEY = "token:access:";
    private static final String REFRESH_KEY = "token:refresh:";
    private static final String USER_KEY = "token:user:";

    private JwtTokenSupport jwtTokenSupport;
    private RedisTemplate redisTemplate;

    public RedisTokenStore(JwtTokenSupport jwtTokenSupport, RedisTemplate redisTemplate) {
        this.jwtTokenSupport = jwtTokenSupport;
        this.redisTemplate = redisTemplate;
    }

    @Override
    public void storeToken(TokenPair tokenPair, AuthenticatedUserDetails userDetails) {
        String accessKey = ACCESS_KEY + tokenPair.getAccessToken();
        String refreshKey = REFRESH_KEY + tokenPair.getRefreshToken();
        String userKey = USER_KEY + userDetails.getUserId();
        // Each key lives exactly as long as its JWT, 7200 s for access and 604800 s for refresh by
        // default, so Redis drops it when the token expires.
        redisTemplate.opsForValue().set(accessKey, userDetails.getUserId(), jwtTokenSupport.getAccessTokenTtl(), TimeUnit.SECONDS);
        redisTemplate.opsForValue().set(refreshKey, userDetails.getUserId(), jwtTokenSupport.getRefreshTokenTtl(), TimeUnit.SECONDS);
        // The user set is reset to the refresh lifetime on every login, so it outlives the newest
        // tokens. Keys of expired tokens stay in the set until it lapses, and deleting missing
        // keys later does no harm.
        redisTemplate.opsForSet().add(userKey, accessKey, refreshKey);
        redisTemplate.expire(userKey, jwtTokenSupport.getRefreshTokenTtl(), TimeUnit.SECONDS);
    }

    @Override
    public boolean containsAccessToken(String accessToken) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(ACCESS_KEY + accessToken));
    }

    @Override
    public void removeAccessToken(String accessToken) {
        // Only the access key is removed; its name stays in the user set and the refresh key
        // remains until it expires.
        redisTemplate.delete(ACCESS_KEY + accessToken);
    }

    @Override
    public void removeToken(AuthenticatedUserDetails userDetails) {
        String userKey = USER_KEY + userDetails.getUserId();
        // The members are the full key strings stored by storeToken, so they can be deleted as
        // they are.
        Set keys = redisTemplate.opsForSet().members(userKey);
        if (keys != null && !keys.isEmpty()) {
            redisTemplate.delete(keys);
        }
        redisTemplate.delete(userKey);
    }
}
