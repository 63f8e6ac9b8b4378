/*
 * Drives the captcha endpoints end to end: a send mails a code and caches it in Redis under
 * smscode plus the address, validate and checkAndCreateToken check a submitted code against that
 * cache, and the tests assert when a cached code is gone. Each test mails to a fresh address from
 * unique, so codes never mix between tests. The failed-send case restubs the mail mock for that
 * test only.
 */
package cn.valranex.otary.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.valranex.otary.common.domain.entity.ApiResult;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpMethod;

class CaptchaApiTest extends ApiTestSupport {

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Request body shared by validate and checkAndCreateToken, always with accountType EMAIL.
     */
    private Map<String, String> validation(String email, String code) {
        return Map.of("accountType", "EMAIL", "account", email, "code", code);
    }

    @Test
    void sendMailsTheCodeThatIsCached() throws Exception {
        String email = unique("c") + "@mail.test";
        String code = mailedCode(email);
        // The Redis value must equal the code the mail carried, showing that the send caches
        // exactly what it mails.
        assertEquals(code, redis.opsForValue().get("smscode:" + email));
    }

    @Test
    void validateAnswersRightWrongAndUnsent() throws Exception {
        String email = unique("v") + "@mail.test";
        // Nothing was sent to this address yet, so the test expects code 1001 and the send-first
        // message rather than a plain false.
        call(HttpMethod.POST, "/captcha/validate", validation(email, "1234"), null)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(1001))
                .andExpect(jsonPath("$.msg").value("请先发送验证码！"));
        String code = mailedCode(email);
        // A correct code answers the bare body true, not a wrapped result.
        call(HttpMethod.POST, "/captcha/validate", validation(email, code), null).andExpect(content().string("true"));
        // Appending a digit makes a five-digit guess, e.g. code 4821 becomes 48210 to 48214, so
        // none can equal the four-digit code.
        for (int i = 0; i < 5; i++) {
            call(HttpMethod.POST, "/captcha/validate", validation(email, code + i), null).andExpect(content().string("false"));
        }
        // The earlier misses answered false rather than the send-first message, so the correct
        // check left the code cached; after the five misses the test expects the code to be gone.
        call(HttpMethod.POST, "/captcha/validate", validation(email, code), null).andExpect(jsonPath("$.msg").value("请先发送验证码！"));
    }

    @Test
    void checkAndCreateTokenSignsInTheEmailsAccount() throws Exception {
        String userName = unique("ct");
        register(userName);
        String email = userName + "@mail.test";
        String code = mailedCode(email);
        // A wrong code is refused with the incorrect-code message and, as the next call shows,
        // leaves the cached code usable.
        call(HttpMethod.POST, "/captcha/checkAndCreateToken", validation(email, "x"), null)
                .andExpect(jsonPath("$.msg").value("验证码不正确!"));
        String token = read(call(HttpMethod.POST, "/captcha/checkAndCreateToken", validation(email, code), null)
                .andExpect(status().isOk()), "$.accessToken");
        call(HttpMethod.GET, "/users/info", null, token).andExpect(jsonPath("$.userName").value(userName));
        // The code was spent by the successful sign-in, so reusing it gets the send-first message.
        call(HttpMethod.POST, "/captcha/checkAndCreateToken", validation(email, code), null)
                .andExpect(jsonPath("$.msg").value("请先发送验证码！"));

        String stranger = unique("none") + "@mail.test";
        // A valid code for an address with no account is expected to fail with status 400 and code
        // 1002.
        call(HttpMethod.POST, "/captcha/checkAndCreateToken", validation(stranger, mailedCode(stranger)), null)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(1002));
    }

    @Test
    void failedOrInvalidSendCachesNothing() throws Exception {
        String email = unique("f") + "@mail.test";
        // Overrides the default success stub for this test only.
        when(emailFeignClient.sendTextEmail(any())).thenReturn(ApiResult.fail("smtp down"));
        call(HttpMethod.POST, "/captcha/send", Map.of("accountType", "EMAIL", "account", email), null)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.msg").value("验证码发送失败!"));
        // A send the mail service refuses must leave no cached code.
        assertNull(redis.opsForValue().get("smscode:" + email));
        // Without account the request is refused before any mail is sent.
        call(HttpMethod.POST, "/captcha/send", Map.of("accountType", "EMAIL"), null).andExpect(status().isBadRequest());
    }
}
