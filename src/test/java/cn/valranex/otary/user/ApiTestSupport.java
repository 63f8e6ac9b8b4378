/*
 * Starts the full Spring context for each API test class, sends requests through MockMvc and
 * checks stored rows with JdbcTemplate. Email delivery is a Mockito mock stubbed to succeed before
 * every test, so mailedCode can read the captcha out of the captured mail and register can chain
 * that code into a real registration. Tests leave their rows in the database, so the helpers build
 * names with unique to keep a later run from clashing with earlier data.
 */
package cn.valranex.otary.user;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.valranex.otary.common.domain.entity.ApiResult;
import cn.valranex.otary.message.modules.email.domain.dto.request.TextEmailRequest;
import cn.valranex.otary.user.feign.EmailFeignClient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Runs the whole service against MariaDB (database otary_user_test) and Redis; only the message
 * service's Feign client is replaced.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/otary_user_test?createDatabaseIfNotExist=true",
        "otary.auth.test-account=tester"})
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    // Sent on every request made through call; SysUserApiTest expects the login log to derive
    // browser Chrome 120.0 and OS Linux from it.
    protected static final String UA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ObjectMapper objectMapper;
    // @MockBean puts this mock in place of the Feign client, and Spring Boot resets it after each
    // test, so stubs and captured mails don't carry over.
    @MockBean
    protected EmailFeignClient emailFeignClient;

    // Default stub: every send answers success; a test may restub it, as the failed-send captcha
    // test does.
    @BeforeEach
    void mailIsDelivered() {
        when(emailFeignClient.sendTextEmail(any())).thenReturn(ApiResult.success());
    }

    // Appends the first 8 hex digits of a random UUID, which hold no hyphen, so unique("c") gives
    // c followed by 8 characters.
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    // A String body is sent as-is, which lets the refresh test post a bare token; any other body
    // is written as JSON by the context's ObjectMapper, a non-null token becomes a Bearer
    // Authorization header, and null leaves either part out.
    protected ResultActions call(HttpMethod method, String url, Object body, String token) throws Exception {
        MockHttpServletRequestBuilder builder = request(method, url).header("User-Agent", UA);
        if (body != null) {
            builder.contentType(MediaType.APPLICATION_JSON).content(body instanceof String ? (String) body : objectMapper.writeValueAsString(body));
        }
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return mvc.perform(builder);
    }

    // Evaluates a JsonPath expression such as $.accessToken over the response body; the result
    // type comes from the caller, so a mismatch fails with ClassCastException at the assignment.
    protected static <T> T read(ResultActions result, String path) throws Exception {
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }

    /** Sends a captcha to the email and returns the code that the mail carried. */
    protected String mailedCode(String email) throws Exception {
        call(HttpMethod.POST, "/captcha/send", Map.of("accountType", "EMAIL", "account", email, "title", "otary"), null).andExpect(status().isOk());
        ArgumentCaptor<TextEmailRequest> mail = ArgumentCaptor.forClass(TextEmailRequest.class);
        // atLeastOnce accepts however many mails the test has sent so far, and getValue returns
        // the last captured one, the mail for this send.
        verify(emailFeignClient, atLeastOnce()).sendTextEmail(mail.capture());
        // matches must fit the whole mail text with exactly four digits as the code; on failure
        // the assertion prints the text.
        Matcher matcher = Pattern.compile("【otary】验证码: 【(\\d{4})】").matcher(mail.getValue().getContent());
        assertTrue(matcher.matches(), mail.getValue().getContent());
        return matcher.group(1);
    }

    /** Registers the user with password secret1 and email {userName}@mail.test; returns its access token. */
    protected String register(String userName) throws Exception {
        String email = userName + "@mail.test";
        // mailedCode runs while the map is built, so the captcha is sent and read before the
        // register call; Map.of would reject a null value.
        Map<String, String> request = Map.of("userName", userName, "password", "secret1", "email", email, "captcha", mailedCode(email), "nickName", "N" + userName);
        return read(call(HttpMethod.POST, "/users/register", request, null).andExpect(status().isOk()), "$.accessToken");
    }

    protected Long userId(String userName) {
        // queryForObject throws unless exactly one row matches, so the user must already exist.
        return jdbc.queryForObject("select user_id from sys_user where user_name = ?", Long.class, userName);
    }
}
