/*
 * Drives the login screen against the test server. logIn builds the activity, fills both fields
 * and clicks the button, and each test then waits on what that click caused. A correct phone and
 * password must start HomeActivity, leave the IM client logged in and store the user id. Starting
 * Home must then send a push key to the server. A wrong password must show the server's message
 * and start nothing, and an empty phone is refused with the hint text before any access token is
 * stored.
 */
package com.zenvator.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.ServerTest;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    /** Types the phone and password and taps the login button, as the user does on the login screen. */
    private LoginActivity logIn(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are set.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_code)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void thePhoneAndPasswordTypedLeadHomeWithTheImLoggedIn() throws Exception {
        LoginActivity activity = logIn("13800000001", "123456");
        // Login answers asynchronously, so the test polls with peekNextStartedActivity, which
        // leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("d1001", config.getUserValue("userId"));

        // Home resumes push, which sends this install's push key to the server.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // The push key is sent only after Home is built, so the stored user's pushToken is polled
        // before its prefix is checked.
        waitFor(() -> server.store().user("d1001").getString("pushToken") != null);
        assertTrue(server.store().user("d1001").getString("pushToken").startsWith("1:"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyPhoneIsRefused() throws Exception {
        LoginActivity activity = logIn("13800000001", "654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowToast.reset();
        logIn("", "123456");
        // The empty-phone toast is read straight after the click, without waiting, and the access
        // token must still be empty afterwards.
        assertEquals(activity.getString(R.string.yb_user_code_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(config.getUserValue("accessToken").length() > 0);
    }
}
