/*
 * Checks every request before its handler. It accepts a bearer token only if the store holds it
 * and it parses as a validly signed access token, then enforces the two annotations. It registers
 * itself through WebMvcConfigurer, and afterCompletion clears the holder so a pooled thread does
 * not carry a user into the next request.
 */
package cn.valranex.otary.common.modules.jwt.interceptor;

import cn.valranex.otary.common.exception.AppException;
import cn.valranex.otary.common.modules.jwt.JwtTokenSupport;
import cn.valranex.otary.common.modules.jwt.annotation.AdminPermission;
import cn.valranex.otary.common.modules.jwt.annotation.Authentication;
import cn.valranex.otary.common.modules.jwt.context.TokenUserHolder;
import cn.valranex.otary.common.modules.jwt.store.TokenStore;

import io.jsonwebtoken.Claims;

import java.lang.annotation.Annotation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 令牌拦截器：存储中的有效访问令牌对应的用户放入 TokenUserHolder，并执行 @Authentication、@AdminPermission
 */
@Configuration
public class TokenInterceptor implements HandlerInterceptor, WebMvcConfigurer {

    @Autowired
    private JwtTokenSupport jwtTokenSupport;

    @Autowired
    private TokenStore tokenStore;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor runs for every request MVC handles.
        registry.addInterceptor(this);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // If preHandle throws below, Spring skips this interceptor's afterCompletion, so a user
        // set earlier could stay on the thread. Clearing first stops it from reaching the next
        // request.
        TokenUserHolder.clear();
        String token = jwtTokenSupport.getBearerTokenFromRequest(request);
        // The store is checked before parsing, so a token removed at logout is ignored even while
        // its signature and expiry are still valid. A stored but unparsable token makes parseToken
        // throw a 401.
        if (StringUtils.isNotBlank(token) && tokenStore.containsAccessToken(token)) {
            Claims claims = jwtTokenSupport.parseToken(token);
            // Refresh tokens are signed with the same key but never log a request in.
            if (!jwtTokenSupport.isRefreshToken(claims)) {
                TokenUserHolder.set(jwtTokenSupport.getUserDetails(claims));
            }
        }
        // Handlers that are not controller methods, such as static resources, skip the annotation
        // checks.
        if (handler instanceof HandlerMethod) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            if (isAnnotated(handlerMethod, Authentication.class)) {
                TokenUserHolder.getOrElseThrow();
            }
            // Calling getOrElseThrow here means an anonymous caller gets 401, and only a logged-in
            // non-admin gets 403.
            if (isAnnotated(handlerMethod, AdminPermission.class) && !Boolean.TRUE.equals(TokenUserHolder.getOrElseThrow().getAdmin())) {
                throw AppException.builder().code(HttpStatus.FORBIDDEN.value()).msg("无权访问!").popupNotice(true).build();
            }
        }
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        TokenUserHolder.clear();
    }

    private boolean isAnnotated(HandlerMethod handlerMethod, Class<? extends Annotation> annotationClass) {
        // An annotation on the controller class covers every method of that controller.
        return handlerMethod.hasMethodAnnotation(annotationClass) || handlerMethod.getBeanType().isAnnotationPresent(annotationClass);
    }
}
