/*
 * Drives the doctor profile screen, reached either through the friend list or opened directly, and
 * checks what it shows from the server's reply and where its buttons and title menu lead. Before
 * each test the setup logs in and also runs the app's LoginTask. openFriend walks from the
 * contacts to the friends to the profile, while open builds the profile directly from a
 * doctor_bean and a desktop flag. menuItem opens the title popup afresh on each call, and
 * Robolectric's shadow records each started activity, so every click is checked before the next
 * one.
 */
package com.zenvator.doctor.ui.contacts;

import static com.zenvator.doctor.ui.contacts.Screens.row;
import static com.zenvator.doctor.ui.contacts.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.ServerTest;

import com.alibaba.fastjson.JSON;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.center.PracticeOrgActivity;
import com.zenvator.doctor.ui.login.LauncherActivity;
import com.zenvator.nim.YbP2PMessageActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorInfoActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        // Besides the session login, this runs the app's own LoginTask through ServerTest.run
        // before any screen is opened.
        run(new LoginTask(app));
    }

    /** Taps the friend in the friend list and waits for the profile's reply. */
    private DoctorInfoActivity openFriend() throws Exception {
        MyFriendActivity friends = Screens.myFriends(app).get();
        ListView list = friends.findViewById(R.id.list);
        // Screens.row counts header rows, so the one friend tapped next sits at position 1 of the
        // two rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(row(list, 1), 1, 0);
        DoctorInfoActivity profile = Screens.next(friends, DoctorInfoActivity.class).get();
        // The profile opens with the intent's bare doctor and fills in the rest later; the
        // expected department text showing marks the reply as applied.
        waitFor(() -> "外科".equals(text(profile, R.id.tv_room)));
        return profile;
    }

    @Test
    public void aProfileShowsThePracticeTheOnlineTimesTheWeeklyVisitsAndTheServices() throws Exception {
        // Gives the friend's record one schedule slot before the profile loads: the outer key 2
        // and the inner key 1, from 09:00 to 11:00, which the assertions below read as Tuesday's
        // morning.
        server.store().find("doctors", "uid", "d1002").put("weekendInfo",
                JSON.parseObject("{\"2\":{\"1\":{\"beginTime\":\"09:00\",\"endTime\":\"11:00\"}}}"));
        DoctorInfoActivity profile = openFriend();
        assertEquals("李医生", text(profile, R.id.tv_name));
        assertEquals("第一医院", text(profile, R.id.tv_practice_hospital));
        assertEquals(30, ((ProgressBar) profile.findViewById(R.id.pb_good)).getProgress());

        // The online times show first: Tuesday's morning (row 2, after the header).
        ListView calendar = profile.findViewById(R.id.lv_consult_calendar);
        // Calendar row 0 is a header, so the day keyed 2 lands at index 2.
        assertEquals("09:00-11:00", text(row(calendar, 2), R.id.tv_morning));
        // Switching to the schedule tab hides the calendar list and shows the grid in its place.
        profile.findViewById(R.id.rb_doctor_shedule).performClick();
        assertEquals(View.GONE, calendar.getVisibility());
        GridView schedule = profile.findViewById(R.id.gv_doctor_shedule);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        // Eight columns: Tuesday's morning is cell 10, Monday's cell 9.
        assertTrue(((CheckedTextView) schedule.getAdapter().getView(10, null, schedule)).isChecked());
        // Asserting the unchecked neighbouring cell shows that the slot is placed by its day, and
        // not merely that some cell is checked.
        assertFalse(((CheckedTextView) schedule.getAdapter().getView(9, null, schedule)).isChecked());

        View services = profile.findViewById(R.id.ll_doctor_service_content);
        // The service block starts collapsed, and tapping its label expands it.
        assertEquals(View.GONE, services.getVisibility());
        profile.findViewById(R.id.ll_doctor_service_label).performClick();
        assertEquals(View.VISIBLE, services.getVisibility());
        ListView serviceList = profile.findViewById(R.id.lv_single_service);
        assertEquals("¥30.00/次", text(row(serviceList, 0), R.id.tv_single_service_price));
        // Row 0 carries a per-use price while row 1 carries a text label in its place, so the
        // adapter handles both cases.
        assertEquals("未开通", text(row(serviceList, 1), R.id.tv_single_service_price));

        profile.findViewById(R.id.ll_practice).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked before
        // the next click records another one.
        Intent practice = shadowOf(profile).getNextStartedActivity();
        assertEquals(PracticeOrgActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("d1002", practice.getStringExtra("doctorId"));
    }

    @Test
    public void aFriendIsMessagedAndTheMenuOpensHisVipServicesOrPutsHimOnTheDesktop() throws Exception {
        DoctorInfoActivity profile = openFriend();
        // On a friend's profile the add button is disabled and shows the already-friends text.
        assertEquals("已是好友", text(profile, R.id.btn_add_doctor));
        assertFalse(profile.findViewById(R.id.btn_add_doctor).isEnabled());

        profile.findViewById(R.id.btn_send_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(YbP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the doctor's IM id, not by his uid: for uid d1002 the account
        // is imd1002.
        assertEquals("imd1002", chat.getStringExtra("account"));

        // Menu item 0 opens the VIP packages screen with the same doctor_bean extra that screen's
        // own test uses.
        menuItem(profile, 0).performClick();
        Intent vip = shadowOf(profile).getNextStartedActivity();
        assertEquals(CollectDoctorVipInfoActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("d1002", ((DoctorProfile) vip.getSerializableExtra("doctor_bean")).getId());

        // Item 1 pins a launcher shortcut through ShortcutManager, and its intent goes to
        // LauncherActivity carrying both the uid and the IM id.
        menuItem(profile, 1).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("李医生", pinned.get(0).getShortLabel().toString());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(LauncherActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("d1002", shortcut.getStringExtra("uid"));
        assertEquals("imd1002", shortcut.getStringExtra("imid"));
    }

    @Test
    public void ownProfileOffersNoMenuMessageOrRequestAndTheReportReadsOneNoDesktopItem() throws Exception {
        // Opens the logged-in doctor's own profile with the desktop flag set; the name showing
        // marks the reply as applied.
        DoctorInfoActivity own = open("d1001", true);
        waitFor(() -> "王医生".equals(text(own, R.id.tv_name)));
        assertEquals(View.GONE, own.findViewById(R.id.ivRight).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.btn_send_message).getVisibility());
        // The add button is INVISIBLE, so it keeps its space, unlike the two controls above, which
        // are GONE.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_add_doctor).getVisibility());

        // As the report reads open a reading doctor's profile.
        DoctorInfoActivity reader = open("d1002", false);
        // When the profile is opened with desktop false, the popup holds a single child, because
        // the desktop item is left out.
        ViewGroup menu = (ViewGroup) menuItem(reader, 0).getParent();
        assertEquals(1, menu.getChildCount());
    }

    /**
     * Builds the profile straight from an intent instead of walking the friend list, and only the
     * id is set on the bean.
     */
    private DoctorInfoActivity open(String doctorId, boolean desktop) {
        DoctorProfile doctor = new DoctorProfile();
        doctor.setId(doctorId);
        Intent intent = new Intent(app, DoctorInfoActivity.class).putExtra("doctor_bean", doctor).putExtra("desktop", desktop);
        return Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup().get();
    }

    /** Opens the title's menu and returns its item at that place. */
    private static View menuItem(DoctorInfoActivity profile, int index) {
        // The right button is clicked on every call, so the latest popup Robolectric recorded is
        // the one just opened; the caller then clicks the item it gets back.
        profile.findViewById(R.id.ivRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
        return menu.getChildAt(index);
    }
}
