/*
 * Robolectric tests of where the launcher leads. No session leads to login and a saved session to
 * home, while a stale password leads back to login. A forced update shows only the update alert,
 * and a desktop shortcut or a notification goes through home. launch() builds the launcher from an
 * Intent and moves the main looper's clock in 100 ms steps until the launcher starts another
 * screen. Tests that need home already open sign in, run LoginTask and create HomeActivity before
 * launching.
 */
package com.zenvator.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.base.UpdateApkAlertActivity;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends ServerTest {

    /** Starts the launcher as the system does and runs it (with its 1 s fade) until it opens a screen. */
    private Intent launch(Intent intent) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        waitFor(() -> {
            // Each poll advances the paused main looper by 100 ms, letting posted delayed work
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        return shadowOf(launcher).getNextStartedActivity();
    }

    private Intent launcherIntent() {
        // The package manager's launch Intent; the first test checks that it names
        // LauncherActivity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void withoutASessionTheLauncherLeadsToLogin() throws Exception {
        // The app's launch entry points at LauncherActivity, so launcherIntent() starts the real
        // entry screen.
        assertEquals(LauncherActivity.class.getName(), launcherIntent().getComponent().getClassName());

        assertEquals(LoginActivity.class.getName(), launch(launcherIntent()).getComponent().getClassName());
    }

    @Test
    public void withASavedSessionTheLauncherLogsInAndLeadsHome() throws Exception {
        login("123456");

        assertEquals(HomeActivity.class.getName(), launch(launcherIntent()).getComponent().getClassName());
        // The automatic sign-in stores the user's IM id.
        assertEquals("imd1001", config.getUserValue("userImid"));
    }

    @Test
    public void aSavedSessionWhosePasswordNoLongerWorksLeadsToLogin() throws Exception {
        login("123456");
        // Appending to the stored password makes the saved credentials fail on the server.
        server.store().user("d1001").put("password", server.store().user("d1001").getString("password") + "x");

        assertEquals(LoginActivity.class.getName(), launch(launcherIntent()).getComponent().getClassName());
        // A failed automatic sign-in also empties the stored access token.
        assertEquals("", config.getUserValue("accessToken"));
    }

    @Test
    public void aForcedUpdateShowsTheAlertAndGoesNoFurther() throws Exception {
        // A version 9 entry marked isImportant 1 sends the launcher to the update path.
        server.store().data.put("version", new JSONObject().fluentPut("versionNumber", "9.0.0").fluentPut("innerVersion", "9")
                .fluentPut("isImportant", "1").fluentPut("description", "必须更新").fluentPut("fileName", "doctor-9.0.0.apk"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        assertEquals(UpdateApkAlertActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Three idle seconds pass and still nothing else starts, so the forced update stops the
        // launcher there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aDesktopShortcutOpensThatDoctorOnceStarted() throws Exception {
        login("123456");
        run(new LoginTask(app));
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // The extras DoctorInfoActivity puts on the shortcut it makes.
        Intent shortcut = launcherIntent().putExtra("type", 0).putExtra("uid", "d1002")
                .putExtra("imid", "imd1002").putExtra("name", "李医生").putExtra("imgUrl", "");

        // With home already open the launcher goes straight there, and its fade still ends.
        Intent home = launch(shortcut);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Lets the launcher's remaining timed steps run before home is built from the Intent it
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The profile opens only after 200 ms of looper time, so that time is run before reading
        // what home started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent doctor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
        // The shortcut's uid reaches the profile screen.
        assertEquals("d1002", doctor.getStringExtra("uid"));
    }

    @Test
    public void aNotificationWithNoMessagesStillLeadsHome() throws Exception {
        login("123456");
        run(new LoginTask(app));
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // The notification extra carries an empty list, so there is no message to open.
        Intent notification = launcherIntent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>());

        assertEquals(HomeActivity.class.getName(), launch(notification).getComponent().getClassName());
    }
}
