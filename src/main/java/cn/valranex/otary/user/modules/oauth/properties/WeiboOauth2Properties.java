/*
 * Binds the otary.oauth2.weibo settings into a Spring bean holding the client credentials and
 * endpoint URLs for Weibo OAuth2.
 */
package cn.valranex.otary.user.modules.oauth.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@Data
@ConfigurationProperties("otary.oauth2.weibo")
public class WeiboOauth2Properties {
    /**
     * No defaults are assigned, so any key missing from configuration stays null.
     */
    private String clientId;
    private String clientSecret;
    private String authorizationUrl;
    private String accessTokenUrl;
    private String redirectUrl;
    private String userInfoUrl;
}
