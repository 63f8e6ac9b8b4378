/*
 * Builds the SMS sender factory and the Redis-backed code cache from one shared SmsProperties
 * instance, together with the email Feign client and a string RedisTemplate received through the
 * constructor.
 */
package cn.valranex.otary.user.config;

import cn.valranex.otary.user.feign.EmailFeignClient;
import cn.valranex.otary.user.properties.SmsProperties;
import cn.valranex.otary.user.support.sms.cache.RedisSmsCodeCache;
import cn.valranex.otary.user.support.sms.cache.SmsCodeCache;
import cn.valranex.otary.user.support.sms.factory.SmsSenderFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

@Configuration
public class SmsConfig {

    private EmailFeignClient emailFeignClient;
    private SmsProperties smsProperties;
    private RedisTemplate<String, String> redisTemplate;

    /**
     * Constructor injection fills the fields before Spring calls the bean methods below, which
     * read the fields instead of taking parameters.
     */
    public SmsConfig(SmsProperties smsProperties, EmailFeignClient emailFeignClient, RedisTemplate<String, String> redisTemplate) {
        this.smsProperties = smsProperties;
        this.emailFeignClient = emailFeignClient;
        this.redisTemplate = redisTemplate;
    }

    @Bean
    public SmsSenderFactory smsSenderFactory() {
        return new SmsSenderFactory(smsProperties, emailFeignClient);
    }

    @Bean
    public SmsCodeCache smsCodeCache() {
        return new RedisSmsCodeCache(redisTemplate, smsProperties);
    }
}
