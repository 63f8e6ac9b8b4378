/*
 * Binds the otary.oauth2.qq settings into a Spring bean holding the client credentials and
 * endpoint URLs for QQ OAuth2.
 */
package cn.valranex.otary.user.modules.oauth.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@Data
@ConfigurationProperties("otary.oauth2.qq")
public class QqOauth2Properties {
    private String clientId;
    private String clientSecret;
    private String authorizationUrl;
    private String accessTokenUrl;
    private String redirectUrl;
    private String userInfoUrl;
    /**
     * Of the three provider property classes, only this one declares this extra endpoint.
     */
    private String meUrl;
}
