package com.zenvator.doctor.ui.msg.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.nim.YbP2PMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SzMsgActivityTest extends MsgScreenTest {

    @Test
    public void acceptingAFollowUpStartsItMovesTheRowToHandledAndOpensTheChat() throws Exception {
        SzMsgActivity screen = open(SzMsgActivity.class, 2);
        Screens.tap(screen, "接受");

        Screens.shown(screen, "您已接受患者赵病人的随诊申请");
        assertTrue(Screens.shows(screen, "暂无咨询申请"));
        assertEquals("1", record("followUps", "followUpId", "fu1").getString("status"));
        assertEquals(YbP2PMessageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingAFollowUpSendsTheReasonAndMarksTheRowRefused() throws Exception {
        SzMsgActivity screen = open(SzMsgActivity.class, 2);
        Screens.tap(screen, "拒绝");
        Activity refuse = Screens.next(screen);
        Screens.type(refuse, "没有时间");
        refuse.findViewById(R.id.tvRight).performClick();
        waitFor(refuse::isFinishing);
        returnTo(screen, refuse);

        assertEquals("3", record("followUps", "followUpId", "fu1").getString("status"));
        assertEquals("没有时间", record("followUps", "followUpId", "fu1").getString("messRefuse"));
        Screens.shown(screen, "您已拒绝患者赵病人的随诊申请\n拒绝理由：没有时间");
    }
}
