/*
 * Covers the user account endpoints: registration, login by name or email with login logs and
 * lockout, token refresh and logout, profile updates, email and password changes, admin-only jobs,
 * the test account token and the duplicate-submit guard. Accounts come from register, so each
 * starts with password secret1, and the tests read and write sys_user directly to check stored
 * values or set up states such as the admin flag or a legacy MD5 password. The SpringBootTest
 * property naming tester as the test account is what testAccountToken relies on.
 */
package cn.valranex.otary.user;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.ResultActions;

class SysUserApiTest extends ApiTestSupport {

    @Autowired
    private StringRedisTemplate redis;

    private ResultActions login(String account, String password) throws Exception {
        // authMode 1 is the name-or-email password login used throughout; authMode 9 is shown
        // below to be refused.
        return call(HttpMethod.POST, "/users/login", Map.of("authMode", 1, "username", account, "password", password), null);
    }

    private String token(String account, String password) throws Exception {
        return read(login(account, password).andExpect(status().isOk()), "$.accessToken");
    }

    /**
     * Sets admin = 1 straight in the database, then takes a token from a fresh login made after
     * that update instead of the register token.
     */
    private String admin() throws Exception {
        String userName = unique("adm");
        register(userName);
        jdbc.update("update sys_user set admin = 1 where user_name = ?", userName);
        return token(userName, "secret1");
    }

    @Test
    void registerAwardsTheRegisterScoreAndRefusesATakenName() throws Exception {
        String userName = unique("reg");
        register(userName);
        Long id = userId(userName);
        // A new account is expected to hold 10 points and one REGISTER integral log row.
        assertEquals(10, jdbc.queryForObject("select bs_score from sys_user where user_id = ?", Integer.class, id));
        assertEquals(1, jdbc.queryForObject("select count(*) from sys_user_integral_log where uid = ? and module = 'REGISTER'", Integer.class, id));

        String email = unique("other") + "@mail.test";
        // The email and captcha are valid, so only the taken user name can cause the refusal.
        Map<String, String> again = Map.of("userName", userName, "password", "p", "email", email, "captcha", mailedCode(email));
        call(HttpMethod.POST, "/users/register", again, null).andExpect(jsonPath("$.msg").value("用户名已存在!"));
    }

    @Test
    void loginByNameOrEmailWritesLoginLogs() throws Exception {
        String userName = unique("log");
        register(userName);
        // Both the email and the plain user name must sign in with the same password.
        String token = token(userName + "@mail.test", "secret1");
        token(userName, "secret1");
        // A wrong password gets status 400, code 1003 and the same message as an unknown account.
        login(userName, "wrong").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(1003))
                .andExpect(jsonPath("$.msg").value("用户帐号不存在或密码不正确!"));
        // The test expects total 2, matching the two successful logins, while the failed attempt
        // is looked up by user_name further down.
        call(HttpMethod.GET, "/login-logs/mine/list/page?pageSize=1", null, token)
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows", hasSize(1)))
                .andExpect(jsonPath("$.rows[0].id").value(jdbc.queryForObject("select max(id) from sys_login_log where user_id = ?", Long.class, userId(userName))))
                .andExpect(jsonPath("$.rows[0].type").value("LOGIN"))
                .andExpect(jsonPath("$.rows[0].msg").value("登录成功"))
                .andExpect(jsonPath("$.rows[0].browser").value("Chrome 120.0"))
                .andExpect(jsonPath("$.rows[0].os").value("Linux"));
        // The failed attempt is logged with the failure message and found through user_name.
        assertEquals("用户帐号不存在或密码不正确!", jdbc.queryForObject(
                "select msg from sys_login_log where user_name = ? order by id desc limit 1", String.class, userName));
        // An unknown authMode is refused with the auth-mode error before any password check.
        call(HttpMethod.POST, "/users/login", Map.of("authMode", 9, "username", userName, "password", "secret1"), null)
                .andExpect(jsonPath("$.msg").value("获取认证模式出错!"));
    }

    @Test
    void loginLocksAfterMaxFailures() throws Exception {
        String userName = unique("lock");
        register(userName);
        // Five wrong passwords in a row reach the limit the test expects.
        for (int i = 0; i < 5; i++) {
            login(userName, "wrong").andExpect(status().isBadRequest());
        }
        // Once locked, even the right password gets the lock message, 1800 seconds.
        login(userName, "secret1").andExpect(jsonPath("$.msg").value("密码错误次数太多，帐号被锁定1800秒！"));
    }

    @Test
    void logoutAndRefreshTokens() throws Exception {
        String userName = unique("tok");
        register(userName);
        // Status is not asserted here; reading both tokens fails the test if login did not return
        // them.
        ResultActions pair = login(userName, "secret1");
        String access = read(pair, "$.accessToken");
        String refresh = read(pair, "$.refreshToken");
        // The raw token is posted as the body, and an access token is refused as a refresh token.
        call(HttpMethod.POST, "/users/token/refresh", access, null).andExpect(jsonPath("$.msg").value("非法令牌！"));
        // Refreshing must issue an access token different from the first one.
        String renewed = read(call(HttpMethod.POST, "/users/token/refresh", refresh, null).andExpect(status().isOk()), "$.accessToken");
        assertNotEquals(access, renewed);
        // A refresh token can't be used as a Bearer token for normal requests.
        call(HttpMethod.GET, "/users/info", null, refresh).andExpect(status().isUnauthorized());
        // After logout the old access token is refused, but the one issued by the refresh stays
        // valid.
        call(HttpMethod.POST, "/users/logout", null, access).andExpect(status().isOk());
        call(HttpMethod.GET, "/users/info", null, access).andExpect(status().isUnauthorized());
        call(HttpMethod.GET, "/users/info", null, renewed).andExpect(jsonPath("$.userName").value(userName));
    }

    @Test
    void infoAndDetailsFollowTheUpdates() throws Exception {
        String userName = unique("info");
        String token = register(userName);
        // A new account has no avatar, so the path must be absent rather than null.
        call(HttpMethod.GET, "/users/info", null, token).andExpect(jsonPath("$.ext.avatar").doesNotExist());
        call(HttpMethod.PUT, "/users/avatar", Map.of("avatar", "a.png"), token).andExpect(status().isOk());
        call(HttpMethod.PUT, "/users/settings", Map.of("theme", "dark"), token).andExpect(status().isOk());
        call(HttpMethod.GET, "/users/info", null, token)
                .andExpect(jsonPath("$.ext.avatar").value("a.png"))
                .andExpect(jsonPath("$.ext.settings").value("{\"theme\":\"dark\"}"));

        // Updating details returns a new access token, and the old one is expected to stop
        // working.
        String renewed = read(call(HttpMethod.PUT, "/users/info/details", Map.of("nickName", "Neo", "sex", "m", "signature", "hi"), token)
                .andExpect(status().isOk()), "$.accessToken");
        call(HttpMethod.GET, "/users/info", null, token).andExpect(status().isUnauthorized());
        call(HttpMethod.GET, "/users/info/details", null, renewed)
                .andExpect(jsonPath("$.nickName").value("Neo"))
                .andExpect(jsonPath("$.signature").value("hi"))
                .andExpect(jsonPath("$.hasPassword").value(true))
                .andExpect(jsonPath("$.password").doesNotExist());
    }

    @Test
    void changeEmailNeedsTheNewAddressesCode() throws Exception {
        String userName = unique("mail");
        String token = register(userName);
        String email = unique("new") + "@mail.test";
        // Code 0 was never mailed, so the change fails.
        call(HttpMethod.POST, "/users/email/change", Map.of("email", email, "code", "0"), token).andExpect(status().isBadRequest());
        // The code must be the one mailed to the new address, after which login works with that
        // address.
        call(HttpMethod.POST, "/users/email/change", Map.of("email", email, "code", mailedCode(email)), token).andExpect(status().isOk());
        token(email, "secret1");

        String taken = unique("taken");
        register(taken);
        // The address of another account is refused even with a valid code for it.
        call(HttpMethod.POST, "/users/email/change", Map.of("email", taken + "@mail.test", "code", mailedCode(taken + "@mail.test")), token)
                .andExpect(jsonPath("$.msg").value("邮箱已被占用！"));
        // The owner's row stays the only one with that address.
        assertEquals(1, jdbc.queryForObject("select count(*) from sys_user where email = ?", Integer.class, taken + "@mail.test"));
    }

    @Test
    void passwordChanges() throws Exception {
        String userName = unique("pwd");
        String token = register(userName);
        // The old password is checked first; a wrong one gets the wrong-original-password message.
        call(HttpMethod.POST, "/users/password/change", Map.of("oldPwd", "bad", "newPwd", "secret2"), token)
                .andExpect(jsonPath("$.msg").value("原密码输入错误！"));
        call(HttpMethod.POST, "/users/password/change", Map.of("oldPwd", "secret1", "newPwd", "secret2"), token).andExpect(status().isOk());
        // The change/mine endpoint needs no old password, only the new one.
        call(HttpMethod.POST, "/users/password/change/mine", Map.of("newPwd", "secret3"), token).andExpect(status().isOk());
        token(userName, "secret3");
        // A stored value starting with $2a$ shows the new password was stored as a BCrypt hash.
        assertTrue(jdbc.queryForObject("select password from sys_user where user_name = ?", String.class, userName).startsWith("$2a$"));
        // MariaDB's md5 gives 32 lowercase hex digits, the form Md5PasswordEncoder produces; a
        // value without the $2 prefix is what BcryptPasswordEncoder.matches hands to the MD5
        // check.
        jdbc.update("update sys_user set password = md5('legacy1') where user_name = ?", userName);
        token(userName, "legacy1");

        // An account created through OAuth2 with no password field.
        Map<String, Object> oauthUser = Map.of("user", Map.of("userName", unique("nopwd")), "userOauth2", Map.of("platform", "GITHUB", "openId", unique("o")));
        String oauthToken = read(call(HttpMethod.POST, "/oauth2/user/create", oauthUser, null), "$.accessToken");
        // Such an account may set a first password without sending oldPwd.
        call(HttpMethod.POST, "/users/password/change", Map.of("newPwd", "first1"), oauthToken).andExpect(status().isOk());
    }

    @Test
    void adminJobsNeedTheAdminFlag() throws Exception {
        String userName = unique("plain");
        String plain = register(userName);
        Long id = userId(userName);
        // A normal user's token is refused with 403, and no token at all with 401.
        call(HttpMethod.PUT, "/users/" + id + "/disable", null, plain).andExpect(status().isForbidden());
        call(HttpMethod.GET, "/users/list/page", null, null).andExpect(status().isUnauthorized());

        String admin = admin();
        call(HttpMethod.GET, "/users/list/page?pageSize=5&userName=" + userName, null, admin)
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].userId").value(id))
                .andExpect(jsonPath("$.rows[0].password").doesNotExist());
        call(HttpMethod.PUT, "/users/" + id + "/disable", null, admin).andExpect(status().isOk());
        // Disabling sets status 2 and enabling sets it back to 1.
        assertEquals(2, jdbc.queryForObject("select status from sys_user where user_id = ?", Integer.class, id));
        call(HttpMethod.PUT, "/users/" + id + "/enable", null, admin).andExpect(status().isOk());
        assertEquals(1, jdbc.queryForObject("select status from sys_user where user_id = ?", Integer.class, id));
        // An admin can mint an access token for another user, and that token acts as that user.
        String created = read(call(HttpMethod.POST, "/users/" + id + "/token/create", null, admin), "$.accessToken");
        call(HttpMethod.GET, "/users/info", null, created).andExpect(jsonPath("$.userId").value(id));
    }

    @Test
    void testAccountToken() throws Exception {
        // The test account named in the SpringBootTest properties is registered only when missing,
        // as registering it twice would be refused.
        if (jdbc.queryForObject("select count(*) from sys_user where user_name = 'tester'", Integer.class) == 0) {
            register("tester");
        }
        // No token is sent, and the endpoint returns a token for tester.
        String token = read(call(HttpMethod.GET, "/users/test-account/token", null, null), "$.accessToken");
        call(HttpMethod.GET, "/users/info", null, token).andExpect(jsonPath("$.userName").value("tester"));
    }

    @Test
    void aRunningCommitRefusesItsDuplicate() throws Exception {
        String userName = unique("dup");
        String key = "repeat:127.0.0.1:/users/login";
        redis.opsForValue().set(key, "1");
        // finally removes the key even if the assertion fails, so later logins aren't blocked.
        try {
            login(userName, "x").andExpect(jsonPath("$.msg").value("请勿重复提交!"));
        } finally {
            redis.delete(key);
        }
        // With the key gone the same login runs normally and fails only because the account does
        // not exist.
        login(userName, "x").andExpect(jsonPath("$.msg").value("用户帐号不存在或密码不正确!"));
    }
}
