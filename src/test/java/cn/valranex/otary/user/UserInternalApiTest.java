package cn.valranex.otary.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class UserInternalApiTest extends ApiTestSupport {

    @Test
    void scoresAndCoinsChangeWithALogRowEach() throws Exception {
        String userName = unique("int");
        register(userName);
        String base = "/internal-api/users/" + userId(userName);
        call(HttpMethod.PUT, base + "/score/ad/increase", null, null).andExpect(jsonPath("$.success").value(true));
        call(HttpMethod.PUT, base + "/fu-coin/increase?coins=2.5", null, null).andExpect(jsonPath("$.success").value(true));
        call(HttpMethod.PUT, base + "/fu-coin/decrease?coins=1.25", null, null).andExpect(jsonPath("$.success").value(true));
        call(HttpMethod.GET, base, null, null)
                .andExpect(jsonPath("$.data.userName").value(userName))
                .andExpect(jsonPath("$.data.adScore").value(1))
                .andExpect(jsonPath("$.data.bsScore").value(10))
                .andExpect(jsonPath("$.data.fuCoin").value(1.25));
        assertEquals("AD_VIEW:ADD:1,FU_COIN:ADD:250,FU_COIN:REDUCE:125", jdbc.queryForObject(
                "select group_concat(module, ':', operator, ':', score order by id) from sys_user_integral_log where uid = ? and module <> 'REGISTER'",
                String.class, userId(userName)));
    }

    @Test
    void failuresAnswerAsFailedResults() throws Exception {
        call(HttpMethod.PUT, "/internal-api/users/1/fu-coin/increase", null, null).andExpect(jsonPath("$.success").value(false));
    }
}
