package com.zenvator.doctor.ui.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import app.ServerTest;

import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The centre screens open on a logged-in doctor; the screens they start open with the intent sent. */
public abstract class CenterScreenTest extends ServerTest {

    protected HomeActivity home;

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    protected <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /** Starts the screen the activity asked for, with the intent it sent. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    protected static Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** What LauncherActivity does at the first start: copy the local database into the databases folder. */
    protected void copyLocalDatabase() throws Exception {
        File file = app.getDatabasePath("yb_02.db");
        file.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("yb_02.db")) {
            Files.copy(asset, file.toPath());
        }
    }

    /** Taps the list's row at position (headers included), as a user would. */
    protected static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** HomeActivity after LoginTask, switched to the centre tab (tab 4); returns the tab's page. */
    protected View centerTab() throws Exception {
        run(new LoginTask(app));
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // HomeActivity asks for its permissions first.
        shadowOf(home).clearNextStartedActivities();
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
    }

    /** Taps the centre tab's row and starts the screen it asks for. */
    protected Activity openRow(int id) throws Exception {
        View page = centerTab();
        page.findViewById(id).performClick();
        return next(home);
    }
}
