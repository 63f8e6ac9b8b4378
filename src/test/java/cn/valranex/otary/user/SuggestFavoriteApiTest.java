/*
 * Checks the suggestion and favorite endpoints against rows in the database. Suggestions carry a
 * random 10.x.y.z address in X-Forwarded-For, and the tests expect it stored as client_ip, which
 * also lets each test count and page only its own rows. Favorites use registered users and unique
 * topic ids, so favoriteId finds a single row, and the tests cover toggling, paging, ownership and
 * the sign-in requirement.
 */
package cn.valranex.otary.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class SuggestFavoriteApiTest extends ApiTestSupport {

    /**
     * Three random octets give about 16.7 million addresses under 10., so two tests rarely share
     * one.
     */
    private static String ip() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        return "10." + r.nextInt(256) + "." + r.nextInt(256) + "." + r.nextInt(256);
    }

    private ResultActions suggest(String content, String ip) throws Exception {
        // Posts with MockMvc directly rather than call, to add the X-Forwarded-For header.
        return mvc.perform(post("/suggest").header("User-Agent", UA).header("X-Forwarded-For", ip)
                .contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(Map.of("content", content))));
    }

    private int count(String sql, Object... args) {
        // Wraps a count query; args fill the ? placeholders in order.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    private ResultActions collect(String topicId, String token) throws Exception {
        // Every collect must answer 200; callers then check the operation field.
        return call(HttpMethod.POST, "/favorites/collect", Map.of("topicId", topicId), token).andExpect(status().isOk());
    }

    private Long favoriteId(String topicId) {
        // Topic ids come from unique, so exactly one row is expected; queryForObject throws on
        // none or several.
        return jdbc.queryForObject("select id from favorite where topic_id = ?", Long.class, topicId);
    }

    @Test
    void suggestionIsRecordedWithClientIp() throws Exception {
        String content = unique("idea "), ip = ip();
        suggest(content, ip).andExpect(status().isOk());
        // The stored client_ip must equal the forwarded address, showing the service takes the
        // client address from that header.
        assertEquals(ip, jdbc.queryForObject("select client_ip from suggest where content = ?", String.class, content));
    }

    @Test
    void blankSuggestionIsRejected() throws Exception {
        String ip = ip();
        // A single space fails @NotBlank on SuggestAddRequest, so the request gets 400 and no row
        // is stored for this address.
        suggest(" ", ip).andExpect(status().isBadRequest());
        assertEquals(0, count("select count(*) from suggest where client_ip = ?", ip));
    }

    @Test
    void suggestionsArePagedNewestFirst() throws Exception {
        String ip = ip(), older = unique("old "), newer = unique("new ");
        suggest(older, ip).andExpect(status().isOk());
        suggest(newer, ip).andExpect(status().isOk());
        // With pageSize=1 and a filter on this test's address, the one row returned must be the
        // newer suggestion while total still counts both.
        call(HttpMethod.GET, "/suggest/list/page?pageSize=1&clientIp=" + ip, null, null).andExpect(status().isOk())
                .andExpect(jsonPath("$.rows.length()").value(1))
                .andExpect(jsonPath("$.rows[0].content").value(newer))
                .andExpect(jsonPath("$.rows[0].clientIp").value(ip))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.pageSize").value(1));
    }

    @Test
    void collectTogglesAndHasCollectedFollows() throws Exception {
        String token = register(unique("fav")), topic = unique("t");
        String hasCollected = "/favorites/has-collected?topicId=" + topic;
        // A topic nobody collected answers the bare body false.
        call(HttpMethod.GET, hasCollected, null, token).andExpect(content().string("false"));
        collect(topic, token).andExpect(jsonPath("$.operation").value("collect"));
        call(HttpMethod.GET, hasCollected, null, token).andExpect(content().string("true"));
        // A second collect on the same topic removes the favorite, reported as uncollect.
        collect(topic, token).andExpect(jsonPath("$.operation").value("uncollect"));
        call(HttpMethod.GET, hasCollected, null, token).andExpect(content().string("false"));
    }

    @Test
    void mineIsPagedAndOnlyMine() throws Exception {
        String me = register(unique("fav")), other = register(unique("fav"));
        String t1 = unique("t"), t2 = unique("t");
        collect(t1, me);
        collect(t2, me);
        collect(unique("t"), other);
        // The other user's favorite must not count, so total is 2 while the page holds one row.
        ResultActions page = call(HttpMethod.GET, "/favorites/mine?pageSize=1", null, me).andExpect(status().isOk())
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows.length()").value(1));
        String topic = read(page, "$.rows[0].topicId");
        // The page's id must be the row's primary key in favorite; JsonPath may return Integer or
        // Long, hence the Number cast.
        assertEquals(favoriteId(topic), ((Number) read(page, "$.rows[0].id")).longValue());
        // The test does not fix the order of the two rows, so either topic may come first.
        assertTrue(topic.equals(t1) || topic.equals(t2), topic);
    }

    @Test
    void uncollectRemovesOnlyOwnFavorite() throws Exception {
        String me = register(unique("fav")), other = register(unique("fav"));
        String mine = unique("t"), theirs = unique("t");
        collect(mine, me);
        collect(theirs, other);
        call(HttpMethod.POST, "/favorites/uncollect", Map.of("id", favoriteId(mine)), me).andExpect(status().isOk());
        // Uncollecting another user's favorite still answers 200, but the counts below show only
        // the caller's own row was deleted.
        call(HttpMethod.POST, "/favorites/uncollect", Map.of("id", favoriteId(theirs)), me).andExpect(status().isOk());
        assertEquals(0, count("select count(*) from favorite where topic_id = ?", mine));
        assertEquals(1, count("select count(*) from favorite where topic_id = ?", theirs));
    }

    @Test
    void favoritesNeedSignIn() throws Exception {
        // Without a token the service answers 401 with a JSON body, success false and code 401.
        call(HttpMethod.GET, "/favorites/mine", null, null).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.code").value(401));
    }
}
