package cn.valranex.otary.user.support.sms.cache;

import cn.valranex.otary.user.properties.SmsProperties;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

public class RedisSmsCodeCache implements SmsCodeCache {

    private RedisTemplate<String, String> redisTemplate;
    private SmsProperties smsProperties;
    // 前缀 smscode:xxxx
    private String key = "smscode:%s";
    // 错误次数 smscode:failures:xxxx
    private String failuresKey = "smscode:failures:%s";

    public RedisSmsCodeCache(RedisTemplate<String, String> redisTemplate, SmsProperties smsProperties) {
        this.redisTemplate = redisTemplate;
        this.smsProperties = smsProperties;
    }

    @Override
    public void put(String account, String code) {
        // Overwrites any earlier code for the account, restarts its expiry and its count of wrong
        // tries. ttl is in seconds, so 300 keeps a code five minutes.
        redisTemplate.delete(String.format(failuresKey, account));
        redisTemplate.opsForValue().set(String.format(key, account), code, smsProperties.getTtl(), TimeUnit.SECONDS);
    }

    @Override
    public String get(String account) {
        // Returns null once the key has expired, was used up or was never set.
        return redisTemplate.opsForValue().get(String.format(key, account));
    }

    @Override
    public void remove(String account) {
        redisTemplate.delete(Arrays.asList(String.format(key, account), String.format(failuresKey, account)));
    }

    @Override
    public long increaseFailures(String account) {
        String failures = String.format(failuresKey, account);
        Long count = redisTemplate.opsForValue().increment(failures);
        redisTemplate.expire(failures, smsProperties.getTtl(), TimeUnit.SECONDS);
        return count;
    }
}
