package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.ServerTest;
import app.net.service.AccountBalanceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest extends ServerTest {

    @Test
    public void loginSavesTokensAndUser() throws Exception {
        assertTrue(login("123456").success);
        // The stored access token is the key of the server's session. That session must belong to
        // d1001 and share its refresh token and secret with the app.
        Store.Session session = server.store().sessions.get(config.getUserValue("accessToken"));
        assertEquals("d1001", session.userId);
        assertEquals(session.refreshToken, config.getUserValue("refreshToken"));
        assertEquals(session.secret, config.getUserValue("sessionSecret"));
        assertEquals("d1001", config.getUserValue("userId"));
        assertEquals("13800000001", config.getUserValue("userCode"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Result<Void> result = login("654321");
        assertFalse(result.success);
        assertEquals("账号或密码错误", result.message);
        assertTrue(server.store().sessions.isEmpty());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        login("123456");
        String oldToken = config.getUserValue("accessToken");
        // Expires every session on the server, so the next request has to go through a refresh.
        server.store().expireSessions();

        Result<String> result = run(new AccountBalanceRequest(app));

        assertTrue(result.success);
        assertEquals("100.00", result.value);
        assertNotEquals(oldToken, config.getUserValue("accessToken"));
        assertFalse(server.store().sessions.get(config.getUserValue("accessToken")).expired);
    }
}
