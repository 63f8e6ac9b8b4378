/*
 * Wires the login machinery. Every AuthenticationStrategy bean is handed to a
 * DefaultAuthenticationStrategyManager. The username/password strategy defined here is built from
 * the shared properties, the user service, the password encoder and the login context store.
 * Passwords use a bcrypt encoder, tokens go through a Redis-backed token store, and login context
 * is kept in LoginContextMemoryStore.
 */
package cn.valranex.otary.user.config;

import cn.valranex.otary.common.modules.jwt.JwtTokenSupport;
import cn.valranex.otary.common.modules.jwt.store.RedisTokenStore;
import cn.valranex.otary.common.modules.jwt.store.TokenStore;
import cn.valranex.otary.user.properties.AuthenticationProperties;
import cn.valranex.otary.user.service.SysUserService;
import cn.valranex.otary.user.support.auth.password.encoder.BcryptPasswordEncoder;
import cn.valranex.otary.user.support.auth.password.encoder.PasswordEncoder;
import cn.valranex.otary.user.support.auth.store.login.LoginContextMemoryStore;
import cn.valranex.otary.user.support.auth.store.login.LoginContextStore;
import cn.valranex.otary.user.support.auth.strategy.AuthenticationStrategy;
import cn.valranex.otary.user.support.auth.strategy.AuthenticationStrategyManager;
import cn.valranex.otary.user.support.auth.strategy.DefaultAuthenticationStrategyManager;
import cn.valranex.otary.user.support.auth.strategy.UserNamePasswordAuthenticationStrategy;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

@Configuration
public class AuthenticationConfig {

    @Bean
    public AuthenticationStrategyManager authenticationStrategyManager(List<AuthenticationStrategy> authenticationStrategies) {
        // Spring injects every AuthenticationStrategy bean as this list, so a strategy declared
        // anywhere in the context joins the manager without any change to this method.
        return new DefaultAuthenticationStrategyManager(authenticationStrategies);
    }

    @Bean
    public AuthenticationStrategy userNamePasswordAuthenticationStrategy(
            AuthenticationProperties authenticationProperties,
            SysUserService userService,
            PasswordEncoder passwordEncoder,
            LoginContextStore loginContextStore
    ) {
        return new UserNamePasswordAuthenticationStrategy(authenticationProperties, userService, passwordEncoder, loginContextStore);
    }

    @Bean
    public PasswordEncoder bcryptPasswordEncoder() {
        // This single PasswordEncoder is injected both into the strategy above and into
        // SysUserAssembler, so registration and login go through the same encoder.
        return new BcryptPasswordEncoder();
    }

    @Bean
    public TokenStore redisTokenStore(JwtTokenSupport jwtTokenSupport, RedisTemplate redisTemplate) {
        return new RedisTokenStore(jwtTokenSupport, redisTemplate);
    }

    @Bean
    public LoginContextStore loginContextStore(AuthenticationProperties authenticationProperties){
        return new LoginContextMemoryStore(authenticationProperties);
    }
}
