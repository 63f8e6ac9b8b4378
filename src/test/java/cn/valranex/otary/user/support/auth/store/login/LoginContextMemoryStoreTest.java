package cn.valranex.otary.user.support.auth.store.login;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.valranex.otary.user.properties.AuthenticationProperties;

import org.junit.jupiter.api.Test;

class LoginContextMemoryStoreTest {

    @Test
    void lockLastsLockDurationSeconds() throws Exception {
        AuthenticationProperties properties = new AuthenticationProperties();
        properties.getLogin().setMaxLoginFailTimes(2);
        properties.getLogin().setLockDuration(1L);
        LoginContextStore store = new LoginContextMemoryStore(properties);
        store.increaseLoginFailTimes("u");
        assertFalse(store.isMaxLoginFailTimeExceeded("u"));
        store.increaseLoginFailTimes("u");
        assertTrue(store.isMaxLoginFailTimeExceeded("u"));
        Thread.sleep(1100);
        assertFalse(store.isMaxLoginFailTimeExceeded("u"));
    }
}
