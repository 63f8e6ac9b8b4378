/*
 * An access token together with its refresh token, handed to storeToken.
 */
package cn.valranex.otary.common.modules.jwt.domain.entity;

import lombok.Data;

/**
 * 访问令牌与刷新令牌
 */
@Data
public class TokenPair {

    private String accessToken;
    private String refreshToken;
}
