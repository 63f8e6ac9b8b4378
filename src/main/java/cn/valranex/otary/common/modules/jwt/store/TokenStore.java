/*
 * Contract for keeping issued tokens. storeToken registers a login's pair, removeAccessToken ends
 * one access token, and removeToken ends all of a user's tokens.
 */
package cn.valranex.otary.common.modules.jwt.store;

import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;
import cn.valranex.otary.common.modules.jwt.domain.entity.TokenPair;

/**
 * 令牌存储：只有存储中的访问令牌才有效
 */
public interface TokenStore {

    void storeToken(TokenPair tokenPair, AuthenticatedUserDetails userDetails);

    boolean containsAccessToken(String accessToken);

    void removeAccessToken(String accessToken);

    /**
     * 删除该用户的全部令牌
     */
    void removeToken(AuthenticatedUserDetails userDetails);
}
