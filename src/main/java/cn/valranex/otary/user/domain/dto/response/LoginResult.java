/*
 * Token pair returned after login; Lombok provides both a builder and the constructors.
 */
package cn.valranex.otary.user.domain.dto.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户登录结果
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoginResult {

    private String accessToken;
    private String refreshToken;
}
