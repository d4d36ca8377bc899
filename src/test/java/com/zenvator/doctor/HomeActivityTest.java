/*
 * Exercises the home screen after a server login: setup logs in with a password, runs LoginTask
 * and builds HomeActivity, and the tests then drive its five bottom tabs, the start-type extra, an
 * IM kickout and the scan button. The tab helper switches tabs through the TabHost, lets the main
 * looper run for half a second, and then reads the fragment in the tab content container, so any
 * check inside a page has to go through it first. Lists filled from the server are awaited with
 * waitFor instead of being asserted at once, because they fill after the page appears.
 */
package com.zenvator.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import com.dtr.zxing.activity.CaptureActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.login.LoginActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTest {

    private HomeActivity home;

    @Before
    public void logInAndOpenHome() throws Exception {
        // The password login has to come first, because LoginTask runs on the session it leaves;
        // LoginTaskTest shows that LoginTask fetches the doctor's info and logs into IM.
        login("123456");
        run(new LoginTask(app));
        // setup() takes the activity through create, start and resume, so the TabHost and its
        // first page exist before any test touches them.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
    }

    /** Switches to the bottom tab (as its tap does) and returns the page it shows. */
    private View tab(int index) {
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        // Idling for 500 ms runs the tasks posted by the tab change, delayed ones included, so the
        // fragment transaction has committed before findFragmentById reads the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        return page.getView();
    }

    /**
     * Counts the rows of the page's list through its adapter. It throws if the page has no list or
     * the list has no adapter yet, which is why the tests wait before calling it.
     */
    private static int rows(View page) {
        ListView list = page.findViewById(R.id.list);
        return list.getAdapter().getCount();
    }

    @Test
    public void eachOfTheFiveTabsShowsItsPageFilledFromTheServer() throws Exception {
        // Tab 0 is the consult page, with its fixed title and a pager of four pages.
        View consult = tab(0);
        assertEquals("我的诊室", ((TextView) consult.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(4, ((ViewPager) consult.findViewById(R.id.viewPager)).getAdapter().getCount());

        View orgs = tab(1);
        // The org list fills from the server after the page appears, so the test waits for more
        // than one row before asserting it.
        waitFor(() -> ((ListView) orgs.findViewById(R.id.list)).getAdapter().getCount() > 1);
        assertTrue(rows(orgs) > 1);

        View messages = tab(2);
        ListView msgList = messages.findViewById(R.id.lv_msg);
        // The message list may have no adapter at first, so the null check keeps the wait from
        // throwing while it polls.
        waitFor(() -> msgList.getAdapter() != null && msgList.getAdapter().getCount() > 0);

        View articles = tab(3);
        ViewPager columns = articles.findViewById(R.id.viewPager);
        waitFor(() -> columns.getAdapter().getCount() > 0);

        View center = tab(4);
        // For this account, the personal center shows the info block and hides the service block.
        assertEquals(View.VISIBLE, center.findViewById(R.id.ll_info).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_service).getVisibility());
    }

    @Test
    public void aStartTypeOpensItsScreenAndATypeWithoutOneOpensNothing() {
        // A type extra of 0 makes home open DoctorInfoActivity once the looper has run.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", 0)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(DoctorInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("type", 2)).setup();
        // Type 2 first starts a permission request. Clearing it leaves only activities started
        // after the idle to be checked.
        shadowOf(app).clearNextStartedActivities();  // the permission request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedActivity());  // not an intent that no screen answers, which throws on a device
    }

    @Test
    public void whenTheImReportsTheAccountLoggedInElsewhereTheAppLogsOut() throws Exception {
        ((AuthServiceImpl) NIMClient.getService(AuthService.class)).setStatus(StatusCode.KICKOUT);
        // Idling the main looper delivers the KICKOUT status to the app's observer, which shows
        // the toast, logs out and finishes home.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.yb_login_in_other_mobiel), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Other activities may start before the login screen, so the loop skips them. If none is
        // LoginActivity, next ends null and the assertion below fails with an exception.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out leaves the stored access token as an empty string.
        assertEquals("", config.getUserValue("accessToken"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theScanButtonOpensTheScannerWhichHandsBackTheCodeItIsGiven() throws Exception {
        View consult = tab(0);
        // ivRight is the scan button in the consult page's title bar.
        consult.findViewById(R.id.ivRight).performClick();

        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Builds the scanner from the intent that home started, as the system would.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Handing it a decoded code makes the scanner finish with RESULT_OK and return the text
        // unchanged in the "result" extra.
        scanner.handleDecode("doctor:d1002");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("doctor:d1002", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}
