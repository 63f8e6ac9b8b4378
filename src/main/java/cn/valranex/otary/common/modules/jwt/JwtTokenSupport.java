/*
 * Issues and reads HS256-signed JWTs for logged-in users. Access and refresh tokens come from one
 * builder and differ only in the tokenType claim and their lifetime. parseToken checks the
 * signature and expiry and turns any failure into a 401 AppException with a popup. getUserDetails
 * then rebuilds the user from the claims. The secret and both lifetimes come from configuration,
 * and the lifetimes are also exposed so the token store can set matching expirations.
 */
package cn.valranex.otary.common.modules.jwt;

import cn.valranex.otary.common.exception.AppException;
import cn.valranex.otary.common.modules.jwt.domain.entity.AuthenticatedUserDetails;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * JWT 令牌的签发与解析
 */
@Component
public class JwtTokenSupport {

    /**
     * Claim that tells access tokens from refresh tokens; isRefreshToken reads it.
     */
    private static final String TOKEN_TYPE = "tokenType";
    private static final String ACCESS = "access";
    private static final String REFRESH = "refresh";
    /**
     * Prefix the Authorization header must start with, including the trailing space.
     */
    private static final String BEARER = "Bearer ";

    @Value("${otary.jwt.secret}")
    private String secret;

    /**
     * 访问令牌有效期，单位：秒
     */
    @Value("${otary.jwt.access-token-ttl:7200}")
    private long accessTokenTtl;

    /**
     * 刷新令牌有效期，单位：秒
     */
    @Value("${otary.jwt.refresh-token-ttl:604800}")
    private long refreshTokenTtl;

    public String createAccessToken(AuthenticatedUserDetails userDetails) {
        return createToken(userDetails, ACCESS, accessTokenTtl);
    }

    public String createRefreshToken(AuthenticatedUserDetails userDetails) {
        return createToken(userDetails, REFRESH, refreshTokenTtl);
    }

    private String createToken(AuthenticatedUserDetails userDetails, String type, long ttl) {
        // One timestamp feeds both iat and exp, so exp minus iat always equals the ttl. For
        // example, the default 7200 s adds 7,200,000 ms.
        long now = System.currentTimeMillis();
        // A random jti makes tokens issued for the same user in the same second differ. admin is
        // stored as a strict boolean, so a null admin becomes false.
        return Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(String.valueOf(userDetails.getUserId()))
                .claim("userName", userDetails.getUserName())
                .claim("nickName", userDetails.getNickName())
                .claim("admin", Boolean.TRUE.equals(userDetails.getAdmin()))
                .claim(TOKEN_TYPE, type)
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + ttl * 1000))
                .signWith(SignatureAlgorithm.HS256, secret.getBytes(StandardCharsets.UTF_8))
                .compact();
    }

    public Claims parseToken(String token) {
        try {
            // Expired, malformed or wrongly signed tokens raise JwtException, and a null or empty
            // token raises IllegalArgumentException. Both become the same 401 with the original
            // error kept as the cause.
            return Jwts.parser().setSigningKey(secret.getBytes(StandardCharsets.UTF_8)).parseClaimsJws(token).getBody();
        } catch (JwtException | IllegalArgumentException e) {
            throw AppException.builder().code(HttpStatus.UNAUTHORIZED.value()).msg("令牌无效或已过期!").popupNotice(true).cause(e).build();
        }
    }

    public boolean isRefreshToken(Claims claims) {
        // A token without the claim counts as an access token.
        return REFRESH.equals(claims.get(TOKEN_TYPE));
    }

    public AuthenticatedUserDetails getUserDetails(Claims claims) {
        AuthenticatedUserDetails userDetails = new AuthenticatedUserDetails();
        // Long.valueOf throws NumberFormatException if the subject is not numeric. rememberMe and
        // ext are never put in the claims, so they stay null.
        userDetails.setUserId(Long.valueOf(claims.getSubject()));
        userDetails.setUserName(claims.get("userName", String.class));
        userDetails.setNickName(claims.get("nickName", String.class));
        userDetails.setAdmin(claims.get("admin", Boolean.class));
        return userDetails;
    }

    public String getBearerTokenFromRequest(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        // Returns null when the header is missing or uses another scheme; the prefix match is
        // case-sensitive.
        if (header == null || !header.startsWith(BEARER)) {
            return null;
        }
        // Trimming removes stray spaces after the prefix. A bare "Bearer " yields an empty string,
        // so callers test for blank rather than null.
        return header.substring(BEARER.length()).trim();
    }

    public long getAccessTokenTtl() {
        return accessTokenTtl;
    }

    public long getRefreshTokenTtl() {
        return refreshTokenTtl;
    }
}
