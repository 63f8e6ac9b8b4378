package cn.valranex.otary.user.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 短信验证码配置类
 */
@Component
@ConfigurationProperties(prefix = "otary.sms")
@Data
public class SmsProperties {

    /**
     * 生成的短信验证码长度
     */
    private Integer codeLength = 4;

    /**
     * 验证码过期时间，单位：秒
     */
    private Long ttl = 10 * 60L;
}
