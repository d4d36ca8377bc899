/*
 * Drives the follow-up application message screen through accepting, leaving, expiry and refusal.
 * Each outcome is checked in what the screen shows, in the fake server's records, in the local
 * home-message table and in the chat service. Each test opens the screen with business type 2
 * through the base class helpers and acts by tapping visible text. It then waits for the resulting
 * text to appear before asserting on stored state.
 */
package com.zenvator.doctor.ui.msg.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.SendMessageDialog;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.nim.YbP2PMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SzMsgActivityTest extends MsgScreenTest {

    @Test
    public void acceptingAFollowUpStartsItMovesTheRowToHandledAndOpensTheChat() throws Exception {
        // The tests expect one pending application, record fu1 for 赵病人, whose row offers 接受 and
        // 拒绝.
        SzMsgActivity screen = open(SzMsgActivity.class, 2);
        Screens.tap(screen, "接受");

        Screens.shown(screen, "您已接受患者赵病人的随诊申请");
        // Accepting moves the only row out of the pending list, so the empty hint appears.
        assertTrue(Screens.shows(screen, "暂无咨询申请"));
        assertEquals("1", record("followUps", "followUpId", "fu1").getString("status"));
        // getNextStartedActivity pops the intent that the accept started, and that intent must
        // name the chat screen.
        assertEquals(YbP2PMessageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The patient is told in the chat, which becomes a follow-up chat.
        RecentContact chat = NIMClient.getService(MsgService.class).queryRecentContactsBlock().stream()
                .filter(c -> "imp2001".equals(c.getContactId())).findFirst().get();
        assertEquals(screen.getString(R.string.im_msg_agree_sz_to_self), chat.getContent());
        assertEquals(1, RecentContactManager.getInstance().getConsultType("imp2001"));
    }

    /**
     * Reads readcount from the home-message row of business type 2, the same type the screens are
     * opened with. The row must exist, because getInt on an empty cursor fails. The cursor is
     * closed before the value is returned.
     */
    private int unread() {
        Cursor row = app.getContentResolver().query(DBProvider.HOME_MESSAGE_URI, null, "msg_biz_type=?", new String[]{"2"}, null);
        row.moveToFirst();
        int readcount = row.getInt(row.getColumnIndex("readcount"));
        row.close();
        return readcount;
    }

    @Test
    public void leavingTheScreenKeepsTheTypeUnreadWhileAnApplicationWaitsAndClearsItWhenNoneDoes() throws Exception {
        // Built through an ActivityController so the test can pause, stop, start and resume the
        // same screen instance.
        ActivityController<SzMsgActivity> screen = Robolectric.buildActivity(SzMsgActivity.class,
                new Intent(app, SzMsgActivity.class).putExtra("bizType", 2)).setup();
        Screens.shown(screen.get(), "接受");
        // Leaving while the application still waits must keep the unread count at 1.
        screen.pause().stop();
        assertEquals(1, unread());

        screen.start().resume();
        Screens.tap(screen.get(), "接受");
        Screens.shown(screen.get(), "您已接受患者赵病人的随诊申请");
        // Once the only application is accepted, leaving the screen clears the unread count to 0.
        screen.pause().stop();
        assertEquals(0, unread());
    }

    @Test
    public void anExpiredApplicationIsMarkedSoAndLetsTheDoctorMessageThePatient() throws Exception {
        // expireTime is set to 0 before the screen loads, so fu1 is already past expiry when it is
        // listed.
        record("followUps", "followUpId", "fu1").put("expireTime", 0L);
        SzMsgActivity screen = open(SzMsgActivity.class, 2);
        Screens.tap(screen, "接受");
        // A one-element array, so the lambda below can store the dialog it finds; a plain local
        // would have to be effectively final.
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SendMessageDialog)
                .findFirst().orElse(null)) != null);
        ((EditText) dialog[0].findViewById(R.id.et_content)).setText("请重新申请");
        dialog[0].findViewById(R.id.tv_ok).performClick();

        // The dialog closes once the message has been sent, and only then is the store checked.
        waitFor(() -> !dialog[0].isShowing());
        assertEquals("请重新申请", server.store().find("patientMessages", "patientId", "p2001").getString("messContent"));
        // The status stays 0, because messaging the patient does not accept the expired
        // application.
        assertEquals("0", record("followUps", "followUpId", "fu1").getString("status"));
        Screens.shown(screen, screen.getString(R.string.sz_msg_doctor_desc_state_3, "赵病人"));
    }

    @Test
    public void refusingAFollowUpSendsTheReasonAndMarksTheRowRefused() throws Exception {
        SzMsgActivity screen = open(SzMsgActivity.class, 2);
        Screens.tap(screen, "拒绝");
        Activity refuse = Screens.next(screen);
        Screens.type(refuse, "没有时间");
        refuse.findViewById(R.id.tvRight).performClick();
        waitFor(refuse::isFinishing);
        // Hands control back from the refusal screen, so the list screen reacts to its result
        // before the checks below.
        returnTo(screen, refuse);

        assertEquals("3", record("followUps", "followUpId", "fu1").getString("status"));
        assertEquals("没有时间", record("followUps", "followUpId", "fu1").getString("messRefuse"));
        Screens.shown(screen, "您已拒绝患者赵病人的随诊申请\n拒绝理由：没有时间");
    }
}
