/*
 * Checks UserConfig directly: which values logout keeps and which it clears, and how saved ignored
 * versions are joined to the default marker.
 */
package app.userconfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Test
    public void logoutClearsTheSessionButKeepsTheAccountAndServers() {
        UserConfig config = UserConfig.getInstance();
        config.saveString("userCode", "13800000001");
        config.saveString("accessToken", "token");
        config.saveString("sessionSecret", "secret");

        config.logout();

        assertEquals("", config.getUserValue("accessToken"));
        assertEquals("", config.getUserValue("sessionSecret"));
        assertEquals("13800000001", config.getUserValue("userCode"));
        // ip_port still holds the release address applied at first start, so logout clears only
        // the session values.
        assertEquals("https://api.app.example/", config.getUserValue("ip_port"));
    }

    @Test
    public void ignoredVersionsFollowTheNoneMarker() {
        UserConfig config = UserConfig.getInstance();
        assertEquals("0", config.getIgnoreVersions());
        config.saveString("ignoreVersionKey", "5,7");
        // With nothing saved the list is just 0; saving 5,7 appends those after it, which gives
        // 0,5,7.
        assertEquals("0,5,7", config.getIgnoreVersions());
    }
}
