package cn.valranex.otary.user.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 认证相关配置
 */
@Component
@ConfigurationProperties(prefix = "otary.auth")
@Data
public class AuthenticationProperties {

    /**
     * 登录表单字段相关配置
     */
    private LoginProperties login = new LoginProperties();

    /**
     * 测试账号
     */
    private String testAccount = "zhangsan3";

    /**
     * 登录认证的相关配置
     */
    @Data
    public static class LoginProperties {

        /**
         * 认证方式字段
         */
        private String authModeFieldName = "authMode";

        /**
         * 用户名字段
         */
        private String userNameFieldName = "username";

        /**
         * 密码字段
         */
        private String passwordFieldName = "password";

        /**
         * 手机验证码字段
         */
        private String smsCodeFieldName = "smsCode";

        /**
         * 手机号字段
         */
        private String mobileFieldName = "mobile";

        /**
         * 扫码登录识别码
         */
        private String qrcodeStrFieldName = "qrcodeStr";

        /**
         * 是否记住我
         */
        private String rememberMeFieldName = "rememberMe";

        /**
         * 最大登录失败次数
         */
        private Integer maxLoginFailTimes = 5;

        /**
         * 账户锁定时间，单位：秒
         */
        private Long lockDuration = 30 * 60L;

    }
}
