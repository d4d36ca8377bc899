/*
 * Checks the messages tab of HomeActivity, whose list has one cursor row for each message biz
 * type. The @Before logs in, runs LoginTask, switches to tab index 2 and waits until the list has
 * rows, including one of type 26. The helpers find a type's row by scanning the cursor's
 * msg_biz_type column. They build that row's view through the adapter to read its content text and
 * unread dot, and click the row to catch the screen it starts. The tests check each type's text
 * and target screen, and how the unread dot changes when a row is opened or when a pushed message
 * arrives.
 */
package com.zenvator.doctor.ui.msg.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import app.ServerTest;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.doctor.ui.msg.bookmz.FirstBookMzMsgActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegMsgActivity;
import com.zenvator.doctor.ui.msg.hz.HzMsgActivity;
import com.zenvator.doctor.ui.msg.notice.NoticeMsgActivity;
import com.zenvator.doctor.ui.msg.reportread.ReportReadMsgActivity;
import com.zenvator.doctor.ui.msg.specialservice.SpecialServiceMsgActivity;
import com.zenvator.doctor.ui.msg.system.SystemMsgActivity;
import com.zenvator.doctor.ui.msg.sz.SzMsgActivity;
import com.zenvator.doctor.ui.msg.tieredmedical.TieredMedicalMsgActivity;
import com.zenvator.doctor.ui.msg.vip.VipMsgActivity;
import com.zenvator.doctor.ui.msg.zz.ZzMsgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeMsgFragmentTest extends ServerTest {

    private HomeActivity home;
    /**
     * Assigned inside the waitFor condition in openTheMessagesTab, so it holds a value only once
     * the tab's view exists.
     */
    private ListView list;

    @Before
    public void openTheMessagesTab() throws Exception {
        login("123456");
        run(new LoginTask(app));
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The lookup sits in the condition because the list is created with the tab's fragment,
        // which may not exist right after setCurrentTab.
        waitFor(() -> (list = home.findViewById(R.id.lv_msg)) != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // What home fetched when it started (the unsent messages) is in the list.
        waitFor(() -> position(26) >= 0);
    }

    /**
     * Scans rows in order and returns the first position whose msg_biz_type equals bizType, or -1
     * when no row has it; callers pass the result on without checking it.
     */
    private int position(int bizType) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (row.getInt(row.getColumnIndex("msg_biz_type")) == bizType) {
                return i;
            }
        }
        return -1;
    }

    private Intent open(int bizType) {
        // The click passes no view, only the row's position and an id of 0.
        list.performItemClick(null, position(bizType), 0);
        // Idling the main looper runs the tasks the click queued, so the started intent can be
        // read straight after.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The row the list shows for the type. */
    private View row(int bizType) {
        // A new row view is built from the adapter on each call, so it reflects the cursor's
        // current data and not a stale on-screen child.
        return list.getAdapter().getView(position(bizType), null, list);
    }

    private String text(int bizType) {
        return ((TextView) row(bizType).findViewById(R.id.tv_content)).getText().toString();
    }

    private boolean unread(int bizType) {
        // Runs pending main-thread tasks first, so the dot is read from a row built after them.
        shadowOf(Looper.getMainLooper()).idle();
        return row(bizType).findViewById(R.id.tv_unread_point).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachTypesRowShowsItsLatestTextAndOpensItsScreen() throws Exception {
        assertEquals("李医生向您推荐了患者孙病人", text(1));
        assertEquals("钱病人向您发起了问诊", text(3));
        assertEquals("医联体业务培训", text(25));
        // The two arrays below pair by index: codes[i] is a biz type and screens[i] is the
        // activity its row must start with that type in the bizType extra; the eleven codes match
        // the eleven rows counted here.
        assertEquals(11, list.getCount());
        int[] codes = {1, 2, 3, 4, 7, 8, 20, 21, 22, 25, 26};
        Class<?>[] screens = {ZzMsgActivity.class, SzMsgActivity.class, HzMsgActivity.class, FirstBookMzMsgActivity.class,
                VipMsgActivity.class, SystemMsgActivity.class, ReportReadMsgActivity.class, SpecialServiceMsgActivity.class,
                BookRegMsgActivity.class, NoticeMsgActivity.class, TieredMedicalMsgActivity.class};
        for (int i = 0; i < codes.length; i++) {
            Intent intent = open(codes[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(codes[i], intent.getIntExtra("bizType", 0));
        }
    }

    @Test
    public void aMessageThatArrivesMarksItsRowUnreadAndOpeningTheRowClearsItExceptForFollowUpsAndReports() throws Exception {
        // Login lists the main types read; a message that arrives marks its type unread.
        assertFalse(unread(1));
        assertTrue(unread(3));
        open(3);
        waitFor(() -> !unread(3));
        // Opening types 2 and 20 must leave their dots shown, which are the two exceptions the
        // test name gives.
        open(2);
        open(20);
        assertTrue(unread(2));
        assertTrue(unread(20));

        // The message is stored on the server first, because the push below carries only its type
        // and id while the row's expected text comes from this record's msgDesc.
        server.store().list("messages").add(new JSONObject().fluentPut("msgId", "m20").fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 1).fluentPut("msgCode", "0101010").fluentPut("bizId", "").fluentPut("createBy", "d1002")
                .fluentPut("createName", "李医生").fluentPut("createTime", "20260310080000000").fluentPut("msgDesc", "李医生向您推荐了患者钱病人")
                .fluentPut("msgIsoperat", "0").fluentPut("received", false)
                .fluentPut("msgContent", new JSONObject().fluentPut("patientId", "p2002").fluentPut("patientName", "钱病人")));
        // Delivers a custom push message whose payload names type 1 and id m20, matching the
        // stored record.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m20\"}");
        // The dot and the text are polled together because the row changes only after the pushed
        // message is handled.
        waitFor(() -> unread(1) && text(1).equals("李医生向您推荐了患者钱病人"));
    }
}
