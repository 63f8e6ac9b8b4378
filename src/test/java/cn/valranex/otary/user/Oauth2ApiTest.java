/*
 * Runs the GitHub, Weibo and QQ sign-in flows against a mock server bound to the service's
 * RestTemplate, so every provider call is answered by canned JSON registered with expect. A first
 * callback for an unknown open id returns a proposed user, posting it to the create endpoint
 * stores the user and its binding, and a repeat callback then signs that account in and writes one
 * login log. The bind test shows that a BIND state only works when it comes from the service's own
 * authorize redirect. Each test registers its expectations before calling the callback, and
 * server.verify confirms every one was used.
 */
package cn.valranex.otary.user;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.RequestMatcher;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

class Oauth2ApiTest extends ApiTestSupport {

    /**
     * Base of every mocked provider URL; authorize redirects and expected requests are matched
     * against it.
     */
    private static final String P = "http://localhost:8082/";
    /**
     * State JSON for a plain sign-in, with fields named as in Oauth2State.
     */
    private static final String NEW = "{\"type\":\"NEW\",\"from\":\"web\"}";

    @Autowired
    private RestTemplate restTemplate;
    private MockRestServiceServer server;

    @BeforeEach
    void bindServer() {
        // A new mock server per test replaces the RestTemplate's request factory, so provider
        // calls hit these expectations and expectations from earlier tests are dropped.
        server = MockRestServiceServer.bindTo(restTemplate).build();
    }

    private void expect(HttpMethod httpMethod, String url, String json, RequestMatcher... more) {
        // manyTimes lets one expectation answer repeated callbacks within a test; startsWith
        // ignores any query string after the path.
        var actions = server.expect(manyTimes(), requestTo(startsWith(P + url))).andExpect(method(httpMethod));
        for (RequestMatcher matcher : more) {
            actions = actions.andExpect(matcher);
        }
        actions.andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
    }

    private void github(String id) {
        // The token returned here, gh plus the id, must come back in the Authorization header of
        // the user request below, which proves the exchanged token is the one used.
        expect(HttpMethod.POST, "github/login/oauth/access_token", "{\"access_token\":\"gh" + id + "\"}");
        // The id is written unquoted as a JSON number, so callers must pass digits.
        expect(HttpMethod.GET, "github/user", "{\"id\":" + id + ",\"login\":\"l" + id + "\",\"name\":\"Nick\",\"avatar_url\":\"a\",\"bio\":\"b\"}",
                header("Authorization", "token gh" + id));
    }

    /**
     * ret is copied into get_user_info; 0 lets the flow continue, and the rejection test passes 1.
     */
    private void qq(String id, int ret) {
        expect(HttpMethod.GET, "qq/oauth2.0/token", "{\"access_token\":\"qq" + id + "\"}");
        // client_id matches the value the authorize test expects in QQ's redirect.
        expect(HttpMethod.GET, "qq/oauth2.0/me", "{\"openid\":\"" + id + "\",\"client_id\":\"qq-client-id\"}");
        expect(HttpMethod.GET, "qq/user/get_user_info", "{\"ret\":" + ret + ",\"nickname\":\"Nick\",\"figureurl_qq_1\":\"a\"}");
    }

    /**
     * The provider code is always c, since the mocks ignore it; state and token are optional so
     * tests can omit them.
     */
    private ResultActions callback(String platform, String state, String token) throws Exception {
        MockHttpServletRequestBuilder builder = get("/oauth2/" + platform + "/callback")
                .param("code", "c").header("User-Agent", UA);
        if (state != null) {
            builder.param("state", state);
        }
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return mvc.perform(builder);
    }

    /** Unknown account → create it → the same callback signs it in and logs the login. */
    private void signUpThenSignIn(String platform, String openId) throws Exception {
        // Expected names use the upper-cased platform, e.g. github with open id 123 gives platform
        // GITHUB and user name GITHUB_123.
        String name = platform.toUpperCase();
        ResultActions first = callback(platform, NEW, null).andExpect(status().isOk())
                .andExpect(jsonPath("$.accountExist").value(false))
                .andExpect(jsonPath("$.info.user.userName").value(name + "_" + openId))
                .andExpect(jsonPath("$.info.user.nickName").value("Nick"))
                .andExpect(jsonPath("$.info.userOauth2.platform").value(name))
                .andExpect(jsonPath("$.info.userOauth2.openId").value(openId));
        // The returned info is posted back unchanged, so the create call receives exactly the user
        // and binding the callback proposed.
        Map<String, Object> info = read(first, "$.info");
        call(HttpMethod.POST, "/oauth2/user/create", info, null).andExpect(status().isOk())
                .andExpect(jsonPath("$.accessToken").isNotEmpty()).andExpect(jsonPath("$.refreshToken").isNotEmpty());
        Long uid = userId(name + "_" + openId);
        // The binding row must point at the user the create call stored.
        assertEquals(uid, jdbc.queryForObject("select uid from sys_user_oauth2 where platform = ? and open_id = ?", Long.class, name, openId));

        callback(platform, NEW, null).andExpect(status().isOk())
                .andExpect(jsonPath("$.accountExist").value(true))
                .andExpect(jsonPath("$.info.accessToken").isNotEmpty()).andExpect(jsonPath("$.info.refreshToken").isNotEmpty());
        // After the create and the repeat callback, exactly one log row of type platform_LOGIN,
        // e.g. GITHUB_LOGIN, must exist for the user.
        assertEquals(1, jdbc.queryForObject("select count(*) from sys_login_log where user_id = ? and type = ?", Integer.class, uid, name + "_LOGIN"));
        // Fails if any expectation registered for this test was never used; manyTimes still needs
        // at least one call.
        server.verify();
    }

    @Test
    void authorizeRedirectsToEachPlatform() throws Exception {
        // The &b= inside from would split the query if the state were not encoded, so the check
        // below proves the redirect encodes it.
        String state = "{\"type\":\"NEW\",\"from\":\"a&b=" + unique("st") + "\"}";
        // Each row holds the platform path, the authorize path under P and the client id expected
        // as the first parameter.
        for (String[] p : new String[][] {{"github", "github/login/oauth/authorize", "github-client-id"},
                {"weibo", "weibo/oauth2/authorize", "weibo-client-id"}, {"qq", "qq/oauth2.0/authorize", "qq-client-id"}}) {
            String location = mvc.perform(get("/oauth2/" + p[0]).param("state", state))
                    .andExpect(status().is3xxRedirection()).andReturn().getResponse().getRedirectedUrl();
            assertTrue(location.startsWith(P + p[1] + "?client_id=" + p[2] + "&"), location);
            // A NEW state is expected back unchanged as the last parameter, URL-encoded.
            assertTrue(location.endsWith("&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)), location);
        }
    }

    @Test
    void githubSignUpThenSignIn() throws Exception {
        // nanoTime gives a fresh numeric id, as the GitHub mock writes the id as a JSON number
        // where a unique string would break the JSON.
        String id = String.valueOf(System.nanoTime());
        github(id);
        signUpThenSignIn("github", id);
        // A callback with no state at all still signs the now-linked account in.
        callback("github", null, null).andExpect(jsonPath("$.accountExist").value(true));
    }

    @Test
    void weiboSignUpThenSignIn() throws Exception {
        String id = String.valueOf(System.nanoTime());
        // Weibo's token response carries the uid alongside the token, and users/show returns the
        // id as idstr.
        expect(HttpMethod.POST, "weibo/oauth2/access_token", "{\"access_token\":\"wb" + id + "\",\"uid\":\"" + id + "\"}");
        expect(HttpMethod.GET, "weibo/users/show", "{\"idstr\":\"" + id + "\",\"screen_name\":\"Nick\",\"name\":\"n" + id
                + "\",\"gender\":\"m\",\"avatar_large\":\"a\",\"description\":\"d\"}");
        signUpThenSignIn("weibo", id);
    }

    @Test
    void qqSignUpThenSignIn() throws Exception {
        // QQ's openid is a quoted string in the mock, so unique can supply it.
        String id = unique("QQ");
        qq(id, 0);
        signUpThenSignIn("qq", id);
    }

    @Test
    void bindAddsGithubToSignedInUser() throws Exception {
        String token = register(unique("bind"));
        String id = String.valueOf(System.nanoTime());
        github(id);
        String bind = "{\"type\":\"BIND\",\"from\":\"web\"}";
        // A BIND state written by the client has no server-issued nonce, so the callback is
        // expected to refuse it with the invalid-bind message.
        callback("github", bind, token).andExpect(jsonPath("$.msg").value("绑定请求无效, 请重新发起绑定!"));
        // Authorizing a BIND while signed in redirects with the service's own state value.
        String location = mvc.perform(get("/oauth2/github").param("state", bind).header("Authorization", "Bearer " + token))
                .andExpect(status().is3xxRedirection()).andReturn().getResponse().getRedirectedUrl();
        // State is the last parameter, so everything after state=, 6 characters, is its encoded
        // value.
        String state = URLDecoder.decode(location.substring(location.indexOf("state=") + 6), StandardCharsets.UTF_8);
        // The service-issued state plus the user's token binds the GitHub account, and the
        // response reports it as existing.
        callback("github", state, token).andExpect(status().isOk())
                .andExpect(jsonPath("$.accountExist").value(true));
        // The signed-in user must now have exactly one binding, GITHUB with the mocked id.
        call(HttpMethod.GET, "/users/me/oauth2/list", null, token).andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].platform").value("GITHUB"))
                .andExpect(jsonPath("$[0].openId").value(id));
    }

    @Test
    void qqUserInfoErrorIsRejected() throws Exception {
        // ret 1 in get_user_info is the failure case; the test expects status 400, success false
        // and the user-info error message.
        qq(unique("QQ"), 1);
        callback("qq", NEW, null).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value("获取用户信息3异常!"));
    }
}
