/*
 * Around advice for methods marked with AvoidRepeatCommit. It claims a Redis key built from the
 * caller and the request path using set-if-absent with a 5-second expiry. If the key already
 * exists, it rejects the call with a 400 popup; otherwise it deletes the key once the method
 * returns or throws.
 */
package cn.valranex.otary.common.modules.protect.repeat.aspect;

import cn.valranex.otary.common.exception.AppException;
import cn.valranex.otary.common.modules.jwt.JwtTokenSupport;
import cn.valranex.toolkit.spring.http.HttpHolder;
import cn.valranex.toolkit.spring.http.RequestKit;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 防重复提交切面：以客户端（令牌，否则IP）与请求地址为键，在 Redis 中占位到调用结束，最长 5 秒
 */
@Aspect
@Component
public class AvoidRepeatCommitAspect {

    private static final long HOLD_SECONDS = 5;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private JwtTokenSupport jwtTokenSupport;

    @Around("@annotation(cn.valranex.otary.common.modules.protect.repeat.annotation.AvoidRepeatCommit)")
    public Object process(ProceedingJoinPoint joinPoint) throws Throwable {
        HttpServletRequest request = HttpHolder.getRequest();
        // The raw bearer token identifies a caller even when the interceptor did not accept it.
        // Callers without a token fall back to their IP, so clients sharing one IP share one key.
        String client = StringUtils.defaultIfBlank(jwtTokenSupport.getBearerTokenFromRequest(request), RequestKit.getClientIp(request));
        String key = "repeat:" + client + ":" + request.getRequestURI();
        // A null reply counts as taken. The 5-second expiry frees the key if the delete below
        // never runs, but a call running longer than 5 s loses the guard before it finishes.
        if (!Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, "1", HOLD_SECONDS, TimeUnit.SECONDS))) {
            throw AppException.builder().msg("请勿重复提交!").popupNotice(true).build();
        }
        try {
            return joinPoint.proceed();
        } finally {
            redisTemplate.delete(key);
        }
    }
}
