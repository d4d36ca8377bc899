/*
 * Checks that an environment picked in DebugActivity, reached through the login screen's debug
 * icon, stores its four addresses under the URL keys in UserConfig and closes the screen.
 */
package com.zenvator.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.userconfig.UserConfig;

import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * The four URL keys, in the order in which the environment's address array lists them.
     */
    private static final String[] KEYS = {"ip_port", "user_port", "user_security_port", "edu_oss_port"};

    /**
     * Reads each key's current value in KEYS order, so the result can be compared as one array.
     */
    private static String[] urlKeys() {
        UserConfig config = UserConfig.getInstance();
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = config.getUserValue(KEYS[i]);
        }
        return values;
    }

    @Test
    public void choosingAnEnvironmentWritesTheFourUrlKeys() {
        // The first start applies the release environment.
        assertEquals("https://api.app.example/", urlKeys()[0]);

        // The login screen's debug entry opens it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_debug).performClick();
        Intent debug = shadowOf(login).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Row 5 is the custom environment; its click writes the first four entries of the
        // yb_custom_port array.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);

        String[] custom = activity.getResources().getStringArray(R.array.yb_custom_port);
        assertArrayEquals(new String[]{custom[0], custom[1], custom[2], custom[3]}, urlKeys());
        // Choosing an entry also finishes the debug screen.
        assertTrue(activity.isFinishing());
    }
}
