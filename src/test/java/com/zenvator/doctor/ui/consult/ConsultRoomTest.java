/*
 * Robolectric tests of the consult room on the home screen and the screens it leads to: the review
 * banner, the four tabs and their unread dots, patient groups and lists with search and select
 * mode, the patient card with its VIP counters and actions, the clinic calendar, and the contact
 * row the card keeps. Most tests seed or change the server store, log in, open home on the consult
 * tab through openConsultRoom and reach a page with page(). Started activities are built from the
 * intent their caller sent, and their results go back through receiveResult. Calendar bookings are
 * cloned from a seeded one by book() and read back per day and column by slot().
 */
package com.zenvator.doctor.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;
import app.util.DateUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.ui.center.MyBookHistoryActivity;
import com.zenvator.doctor.ui.msg.MyBookFragment;
import com.zenvator.doctor.ui.msg.ly.FirstLyMsgFragment;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.org.MyOrgListActivity;
import com.zenvator.doctor.ui.org.tieredmedical.PatientTypeListActivity;
import com.zenvator.doctor.ui.register.StairCompleteDoctorInfoActivity;
import com.zenvator.nim.YbSessionListFragment;
import com.zenvator.widget.TabLayout;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultRoomTest extends ServerTest {

    /**
     * Month numerals indexed by Calendar.MONTH, which counts from 0, so index 0 is January; the
     * calendar title adds 月.
     */
    private static final String[] MONTHS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    /**
     * Set by openConsultRoom; the tab, group and calendar tests read started activities from it.
     */
    private HomeActivity home;

    /** Logs the doctor in, opens home on the consult tab and returns the consult room's page. */
    private View openConsultRoom() throws Exception {
        // The home activity is built after both login and LoginTask, and the looper then runs 500
        // ms so the consult tab's fragment has a view to return.
        login("123456");
        run(new LoginTask(app));
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
    }

    /** Turns the consult room to its page and returns that page's fragment. */
    private Fragment page(View room, int index) {
        ViewPager pager = room.findViewById(R.id.viewPager);
        // Setting the item and idling lets the page settle before its fragment is taken from the
        // adapter.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The activity that was started last, from the intent its caller sent. */
    private <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Robolectric removes the intent as it returns it, so each started activity can be
        // followed once.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void whileTheProfileIsUnderReviewTheIntroShowsUntilThePushSaysCertified() throws Exception {
        // Status 8 marks the profile as under review, so the intro banner shows with its four
        // pages.
        server.store().find("doctors", "uid", "d1001").put("status", "8");
        View room = openConsultRoom();
        View banner = room.findViewById(R.id.rl_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager intro = room.findViewById(R.id.vp_banner);
        assertEquals(4, intro.getAdapter().getCount());

        // While under review, the first intro page's button only shows the note dialog.
        intro.getChildAt(0).findViewById(R.id.btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.no_auditing_note_dialog_content), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.dismiss();

        // The message is put in the store unreceived, since the push carries only its id m20.
        server.store().list("messages").add(new JSONObject().fluentPut("msgId", "m20").fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 8).fluentPut("msgCode", "0109010").fluentPut("bizId", "s20").fluentPut("createBy", "system")
                .fluentPut("createName", "系统").fluentPut("createTime", "20261201080000000").fluentPut("msgTitle", "认证通过")
                .fluentPut("msgDesc", "您的资质认证已通过").fluentPut("msgIsoperat", "0").fluentPut("received", false)
                .fluentPut("msgContent", new JSONObject().fluentPut("status", "2")));
        // The custom push with msgType 1 and that id makes the app load the message; its status 2
        // hides the banner and is saved as userStatus.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m20\"}");
        waitFor(() -> banner.getVisibility() == View.GONE);
        assertEquals("2", config.getUserValue("userStatus"));
    }

    @Test
    public void theFourTabsShowTheirPagesAndTheRedDotsFollowTheUnread() throws Exception {
        View room = openConsultRoom();
        assertEquals(View.GONE, room.findViewById(R.id.rl_banner).getVisibility());
        TabLayout tabs = room.findViewById(R.id.tabLayout);
        ViewPager pages = room.findViewById(R.id.viewPager);
        // Expected fragment class of each page, in tab order.
        Class<?>[] kinds = {YbSessionListFragment.class, FirstLyMsgFragment.class, MyBookFragment.class, MyPatientTypeFragment.class};
        for (int i = 0; i < kinds.length; i++) {
            // Each tab's first child shows the same title the pager gives that page.
            assertEquals(pages.getAdapter().getPageTitle(i), ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText());
            assertEquals(kinds[i], page(room, i).getClass());
        }
        assertFalse(tabs.isDotVisible(0));

        // A patient writes: the online tab shows a dot until the chat is read.
        MsgServiceImpl im = (MsgServiceImpl) NIMClient.getService(MsgService.class);
        // An incoming P2P text from the patient's IM id raises the first tab's dot, and clearing
        // that session's unread count takes it down.
        im.receive(MessageBuilder.createTextMessage("imp2001", SessionTypeEnum.P2P, "医生您好"));
        waitFor(() -> tabs.isDotVisible(0));
        im.clearUnreadCount("imp2001", SessionTypeEnum.P2P);
        waitFor(() -> !tabs.isDotVisible(0));

        // A new leave-message shows a dot on its tab until it is opened.
        app.sendBroadcast(new Intent(app.getPackageName() + ".push.ly").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isDotVisible(1));
        tabs.getChildAt(1).performClick();
        // The pager scrolls as it draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the room onto a bitmap of its own size lets the pager finish its scroll to page
        // 1, which clears that tab's dot.
        room.draw(new Canvas(Bitmap.createBitmap(room.getWidth(), room.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, pages.getCurrentItem());
        assertFalse(tabs.isDotVisible(1));
    }

    @Test
    public void myPatientsCountEachGroupAndAGroupListsItsPatientsWithANameSearch() throws Exception {
        View room = openConsultRoom();
        ListView groups = page(room, 3).getView().findViewById(R.id.list);
        // The counts arrive after the rows, so row 2's count is waited on before rows 0 and 1 are
        // read.
        waitFor(() -> text(groups.getAdapter().getView(2, null, groups), R.id.tvPatientCount).equals("3人"));
        assertEquals("0人", text(groups.getAdapter().getView(0, null, groups), R.id.tvPatientCount));
        assertEquals("2人", text(groups.getAdapter().getView(1, null, groups), R.id.tvPatientCount));
        // Group 2 opens the organisation list, while group 1 opens the patient list with its
        // search bar.
        shadowOf(groups).performItemClick(2);
        assertEquals(MyOrgListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(groups).performItemClick(1);
        PatientListActivity vips = follow(home, PatientListActivity.class);
        ListView all = vips.findViewById(R.id.ll_patient).findViewById(R.id.list);
        waitFor(() -> all.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, vips.findViewById(R.id.ll_search).getVisibility());

        EditText search = vips.findViewById(R.id.et_search);
        // Searching 钱 leaves one of the group's two patients, p2002, and the result opens that
        // patient's card.
        search.setText("钱");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = vips.findViewById(R.id.ll_search_result);
        ListView found = results.findViewById(R.id.list);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        Intent details = shadowOf(vips).getNextStartedActivity();
        assertEquals(PatientDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p2002", ((PatientInfo) details.getSerializableExtra("patient")).getPatientId());
    }

    @Test
    public void inSelectModeThePickedPatientIsHandedBack() throws Exception {
        login("123456");
        // Opened with no extras, so clicking group 1 starts the list with select set.
        Activity picker = Robolectric.buildActivity(PatientTypeListActivity.class, new Intent(app, PatientTypeListActivity.class)).setup().get();
        ListView groups = picker.findViewById(R.id.list);
        shadowOf(groups).performItemClick(1);
        Intent toList = shadowOf(picker).getNextStartedActivity();
        assertTrue(toList.getBooleanExtra("select", false));
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, toList).setup().get();
        ListView all = list.findViewById(R.id.ll_patient).findViewById(R.id.list);
        waitFor(() -> all.getAdapter().getCount() == 2);
        // In select mode a row tap finishes the list instead of opening the card.
        shadowOf(all).performItemClick(0);
        assertTrue(list.isFinishing());

        // Passing the list's result back makes the picker finish with RESULT_OK and the same
        // patient, p2001.
        shadowOf(picker).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("p2001", ((PatientInfo) shadowOf(picker).getResultIntent().getSerializableExtra("patient")).getPatientId());
    }

    @Test
    public void aPatientsCardShowsTheVipCountersAndLeadsToItsActions() throws Exception {
        login("123456");
        PatientInfo patient = new PatientInfo();
        patient.setPatientId("p2002");
        patient.setPatientName("钱病人");
        PatientDetailsActivity card = Robolectric.buildActivity(PatientDetailsActivity.class,
                new Intent(app, PatientDetailsActivity.class).putExtra("patient", patient)).setup().get();
        View vip = card.findViewById(R.id.vip_service_info);
        // The VIP block shows only once the card's data has loaded.
        waitFor(() -> vip.getVisibility() == View.VISIBLE);
        assertEquals("年度VIP", text(card.getWindow().getDecorView(), R.id.tv_vip_service_name));
        assertEquals("2026-02-01 至 2099-02-01", text(vip, R.id.tv_vip_service_valid_time));
        // The control toggles the per-service rows into view.
        card.findViewById(R.id.ll_vip_service_control).performClick();
        ViewGroup services = card.findViewById(R.id.ll_vip_service_info);
        assertEquals(View.VISIBLE, services.getVisibility());
        // Rows: online visits, messages, own clinic, org clinic, consultations; each total then used.
        String[][] counters = {{"24次", "2次"}, {"120次", "10次"}, {"12次", "0次"}, {"4次", "0次"}, {"4次", "1次"}};
        for (int i = 0; i < counters.length; i++) {
            ViewGroup row = (ViewGroup) services.getChildAt(i);
            assertEquals(counters[i][0], ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText().toString());
            assertEquals(counters[i][1], ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).getText().toString());
        }

        card.findViewById(R.id.ll_remark).performClick();
        // peek leaves the intent queued for follow, which takes it, and the kept copy is what the
        // remark's result is handed back under.
        Intent toRemark = shadowOf(card).peekNextStartedActivity();
        AddRemarkActivity remark = follow(card, AddRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.et_text)).setText("老病号");
        remark.findViewById(R.id.tvRight).performClick();
        waitFor(remark::isFinishing);
        // Saving the remark updates the card and sets its result with the patient's id.
        shadowOf(card).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("老病号", text(card.getWindow().getDecorView(), R.id.tv_remark));
        assertEquals("p2002", shadowOf(card).getResultIntent().getStringExtra("id"));

        card.findViewById(R.id.btn_push_notice).performClick();
        Intent notice = shadowOf(card).getNextStartedActivity();
        assertEquals(SendPatientMsgActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("钱病人", notice.getStringExtra("patientName"));

        // The first tap adds the patient to the special records, and the second is refused with a
        // toast.
        card.findViewById(R.id.btn_add_case).performClick();
        waitFor(() -> server.store().find("specialRecords", "patientId", "p2002") != null);
        card.findViewById(R.id.btn_add_case).performClick();
        waitFor(() -> "该患者已在特需病历中".equals(ShadowToast.getTextOfLatestToast()));

        card.findViewById(R.id.btn_mz_history).performClick();
        Intent history = shadowOf(card).getNextStartedActivity();
        assertEquals(MyBookHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("p2002", history.getStringExtra("patientId"));

        // The title bar's right button opens the health record for this patient.
        card.findViewById(R.id.tvRight).performClick();
        Intent record = shadowOf(card).getNextStartedActivity();
        assertEquals(HealthRecordHomeActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("p2002", record.getStringExtra("patientId"));
    }

    /** Books the doctor's clinic at the hour of the day that many days ahead (a copy of a seeded booking). */
    private long book(int days, String hour) {
        // day is now plus the given days and keeps the current time of day; its millis are what
        // the method returns.
        Calendar day = DateUtils.getCalendar();
        day.add(Calendar.DATE, days);
        // Cloned so the seeded b4 stays unchanged; adding b4 itself would change it and put it in
        // the list twice.
        JSONObject booking = (JSONObject) server.store().find("orgBooks", "id", "b4").clone();
        // The id joins days and hour, so book(1, "09") gives b109. faceTime is the day as
        // yyyyMMdd, then the hour, with the rest zero-filled.
        server.store().list("orgBooks").add(booking.fluentPut("id", "b" + days + hour)
                .fluentPut("faceTime", DateUtils.formatTime("yyyyMMdd", day.getTimeInMillis()) + hour + "0000000"));
        return day.getTimeInMillis();
    }

    /** The slot's text in the calendar row of the day that many days ahead (the list's row 0 is the month title). */
    private static CheckedTextView slot(ListView days, int day, int slot) {
        // Row day + 1 is the day that many days ahead; slot 0, 1 and 2 pick the first, second and
        // third column.
        ViewGroup row = (ViewGroup) days.getAdapter().getView(day + 1, null, days);
        return row.findViewById(new int[]{R.id.tvMorning, R.id.tvNoon, R.id.tvAfternoon}[slot]);
    }

    @Test
    public void theCalendarCountsSixMonthsOfBookingsAndASlotOpensItsHistory() throws Exception {
        // Three bookings tomorrow, at 09, 10 and 14.
        long tomorrow = book(1, "09");
        book(1, "10");
        book(1, "14");
        View room = openConsultRoom();
        page(room, 2).getView().findViewById(R.id.ll_date).performClick();
        MZCalendarActivity calendar = follow(home, MZCalendarActivity.class);
        ListView days = calendar.findViewById(R.id.lvCalendar);
        // Once tomorrow's first column is checked, the test expects 2 there and 1 in the second
        // column, while the third stays unchecked.
        waitFor(() -> slot(days, 1, 0).isChecked());
        assertEquals("2人", slot(days, 1, 0).getText().toString());
        assertEquals("1人", slot(days, 1, 1).getText().toString());
        assertFalse(slot(days, 1, 2).isChecked());
        Calendar end = DateUtils.getCalendar();
        end.add(Calendar.MONTH, 6);
        // The last row's item is that day's millis; one day later falls on the day six months from
        // today, so the list ends the day before.
        long last = (Long) days.getAdapter().getItem(days.getAdapter().getCount() - 1);
        assertTrue(DateUtils.isSameDay(last + 24 * 3600 * 1000L, end.getTimeInMillis()));

        slot(days, 1, 1).performClick();
        // The second column opens the booking history with timeLimit 2 and tomorrow's time; the
        // third column gives 3 in the pick-mode test.
        Intent history = shadowOf(calendar).getNextStartedActivity();
        assertEquals(MyBookHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("2", history.getStringExtra("timeLimit"));
        assertTrue(DateUtils.isSameDay(tomorrow, history.getLongExtra("timeMillis", 0)));

        // Scrolled so that the month's last day is on top, the title names that month; then the next month.
        Calendar today = DateUtils.getCalendar();
        // Days left in this month: on the 28th of a 30-day month lastDay is 2, so rows 3 and 4
        // hold the 30th and the 1st of the next month.
        int lastDay = today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
        TextView title = calendar.findViewById(R.id.tv_title_month);
        days.setSelection(lastDay + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MONTHS[today.get(Calendar.MONTH)] + "月", title.getText().toString());
        days.setSelection(lastDay + 2);
        shadowOf(Looper.getMainLooper()).idle();
        // % 12 turns December's next month into January.
        assertEquals(MONTHS[(today.get(Calendar.MONTH) + 1) % 12] + "月", title.getText().toString());
    }

    @Test
    public void inPickModeTheCalendarHandsBackTheDayAndSlot() throws Exception {
        login("123456");
        // As the clinic booking and referral screens open it.
        long later = book(20, "18");
        MZCalendarActivity calendar = Robolectric.buildActivity(MZCalendarActivity.class, new Intent(app, MZCalendarActivity.class)
                .putExtra("timeMillis", later).putExtra("canClick", true)).setup().get();
        ListView days = calendar.findViewById(R.id.lvCalendar);
        waitFor(() -> slot(days, 20, 2).isChecked());
        slot(days, 20, 2).performClick();
        // In pick mode a tap finishes the calendar with the day and timeLimit 3 for the third
        // column.
        assertTrue(calendar.isFinishing());
        Intent picked = shadowOf(calendar).getResultIntent();
        assertTrue(DateUtils.isSameDay(later, picked.getLongExtra("timeMillis", 0)));
        assertEquals("3", picked.getStringExtra("timeLimit"));
        // The header names the periods its columns hand back, as the app names them.
        assertEquals(String.join("　", app.getResources().getStringArray(R.array.yb_schedule_title)), calendar.getString(R.string.mz_calendar_slots));
    }

    @Test
    public void anIncompleteProfileGetsTheFormOrItsDialogInsteadOfTheScreen() throws Exception {
        // Status 1 leaves the profile incomplete, and then the banner's button opens the form
        // directly.
        server.store().find("doctors", "uid", "d1001").put("status", "1");
        View room = openConsultRoom();
        ((ViewPager) room.findViewById(R.id.vp_banner)).getChildAt(0).findViewById(R.id.btn).performClick();
        assertEquals(StairCompleteDoctorInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Drains every start queued by switching tabs, so the null check below sees only what the
        // info tap starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the centre tab's permission request
        }
        // On the centre tab the info row first asks with a dialog and starts nothing; its positive
        // button opens the form, and home stays open.
        home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.ll_info).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.complete_info_dialog_content), text(ask.getWindow().getDecorView(), R.id.tv_content));
        assertNull(shadowOf(home).getNextStartedActivity());
        ask.findViewById(R.id.b_positive).performClick();
        assertEquals(StairCompleteDoctorInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    private Cursor contacts() {
        // Reads customer_id and rel of every contact row with IM id imp2001.
        return app.getContentResolver().query(DBProvider.CONTACT_URI, new String[]{"customer_id", "rel"}, "im_id=?", new String[]{"imp2001"}, null);
    }

    @Test
    public void aPatientsCardKeepsOneContactRowUpToDateAndReloadsOnlyForItsOwnVipPush() throws Exception {
        login("123456");
        // The patient is known from a chat already, by IM id only.
        ContentValues known = new ContentValues();
        known.put("im_id", "imp2001");
        known.put("name", "赵病人");
        // The row has only an IM id and a name, no customer id.
        app.getContentResolver().insert(DBProvider.CONTACT_URI, known);

        PatientInfo patient = new PatientInfo();
        patient.setPatientId("p2001");
        PatientDetailsActivity card = Robolectric.buildActivity(PatientDetailsActivity.class,
                new Intent(app, PatientDetailsActivity.class).putExtra("patient", patient)).setup().get();
        TextView relation = card.findViewById(R.id.tv_relation);
        // Once the card shows the quarterly package, the same single row has customer_id p2001 and
        // rel 1; no second row is added.
        waitFor(() -> "季度VIP".equals(relation.getText().toString()));
        Cursor rows = contacts();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("p2001", rows.getString(0));
        assertEquals(1, rows.getInt(1));
        rows.close();

        // The patient moves to a monthly package; a push for another patient changes nothing here.
        server.store().find("doctorPatients", "patientId", "p2001").put("group", "0");
        // A push for p2002 must leave this card as it is; there is no change to wait for, so the
        // test sleeps 300 ms and idles before checking.
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.push.vip").putExtra("patientId", "p2002"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("季度VIP", relation.getText().toString());
        // The push for p2001 reloads the card, and the single row is updated in place to rel 0.
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.push.vip").putExtra("patientId", "p2001"));
        waitFor(() -> "月度VIP".equals(relation.getText().toString()));
        rows = contacts();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(0, rows.getInt(1));
        rows.close();
    }
}
