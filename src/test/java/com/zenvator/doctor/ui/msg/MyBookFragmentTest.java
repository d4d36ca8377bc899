/*
 * Checks the bookings page in the first home tab. After login the test opens tab 0, moves the
 * inner ViewPager to page 2 and waits until that page's list holds two coming bookings. It then
 * clicks each row and follows the intent the click started to its detail screen. follow consumes
 * the home activity's next started intent, so the rows must be followed in the order they were
 * clicked.
 */
package com.zenvator.doctor.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBookFragmentTest extends ServerTest {

    /**
     * Fails if the caller started a different screen; because getNextStartedActivity removes the
     * intent, a second call reads the next one.
     */
    private static <T extends Activity> T follow(Activity caller, Class<T> type) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myBookingsListTheComingOnesAndEachOpensItsDetail() throws Exception {
        login("123456");
        run(new LoginTask(app));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Advances the main looper by half a second, so the tab's fragment and its pager exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pages = home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.viewPager);
        pages.setCurrentItem(2);
        ListView list = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.list);
        // the coming bookings of d1001 that are not cancelled: a clinic booking (b4) and a registration (b1)
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Position 0 must be the clinic booking, since its intent is expected to target
        // BookMzDetailActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BookMzDetailActivity clinic = follow(home, BookMzDetailActivity.class);
        // booked by the patient's family: the one who comes first, the patient beside
        waitFor(() -> text(clinic, R.id.tv_patient_name).equals("钱家属"));
        // The patient's name is shown through the param_parent format, so the expected value is
        // built from the same string resource.
        assertEquals(clinic.getString(R.string.param_parent, "钱病人"), text(clinic, R.id.tv_patient_name_friend));
        assertEquals("请空腹", text(clinic, R.id.tv_remark));
        assertEquals("第一医院门诊楼2层", text(clinic, R.id.tv_book_place));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        BookRegDetailActivity registration = follow(home, BookRegDetailActivity.class);
        waitFor(() -> text(registration, R.id.tv_patient_name).equals("赵病人"));
    }
}
