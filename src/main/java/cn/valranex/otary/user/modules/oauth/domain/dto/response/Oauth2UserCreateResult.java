/*
 * Token pair returned after creating a user from a third-party login.
 */
package cn.valranex.otary.user.modules.oauth.domain.dto.response;

import lombok.Data;

/**
 * 第三方用户注册结果
 */
@Data
public class Oauth2UserCreateResult {

    private String accessToken;
    private String refreshToken;
}
