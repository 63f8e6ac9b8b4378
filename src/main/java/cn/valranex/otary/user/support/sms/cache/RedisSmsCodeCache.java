package cn.valranex.otary.user.support.sms.cache;

import cn.valranex.otary.user.properties.SmsProperties;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

public class RedisSmsCodeCache implements SmsCodeCache {

    private RedisTemplate<String, String> redisTemplate;
    private SmsProperties smsProperties;
    // 前缀 smscode:xxxx
    private String key = "smscode:%s";

    public RedisSmsCodeCache(RedisTemplate<String, String> redisTemplate, SmsProperties smsProperties) {
        this.redisTemplate = redisTemplate;
        this.smsProperties = smsProperties;
    }

    @Override
    public void put(String account, String code) {
        // Overwrites any earlier code for the account and restarts its expiry. ttl is in seconds,
        // so 300 keeps a code five minutes.
        redisTemplate.opsForValue().set(String.format(key, account), code, smsProperties.getTtl(), TimeUnit.SECONDS);
    }

    @Override
    public String get(String account) {
        // Returns null once the key has expired or was never set.
        return redisTemplate.opsForValue().get(String.format(key, account));
    }
}
