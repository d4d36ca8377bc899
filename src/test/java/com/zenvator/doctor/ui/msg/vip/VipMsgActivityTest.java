/*
 * Tests accepting and refusing a VIP service application from the message screen opened with
 * business type 7. Each test checks the row's new text and the status that the fake server stores
 * on record pa1.
 */
package com.zenvator.doctor.ui.msg.vip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipMsgActivityTest extends MsgScreenTest {

    @Test
    public void acceptingAServiceApplicationAgreesToIt() throws Exception {
        VipMsgActivity screen = open(VipMsgActivity.class, 7);
        Screens.tap(screen, "接受");

        Screens.shown(screen, "您已接受VIP服务申请");
        // Accepting stores status 1 on pa1, while refusing below stores status 2 together with the
        // reason.
        assertEquals("1", record("packageApplies", "id", "pa1").getString("status"));
    }

    @Test
    public void refusingAServiceApplicationSendsTheReason() throws Exception {
        VipMsgActivity screen = open(VipMsgActivity.class, 7);
        Screens.tap(screen, "拒绝");
        Activity refuse = Screens.next(screen);
        Screens.type(refuse, "名额已满");
        refuse.findViewById(R.id.tvRight).performClick();
        waitFor(refuse::isFinishing);
        // Back on the list screen, the refusal result updates the row before the store and text
        // are checked.
        returnTo(screen, refuse);

        assertEquals("2", record("packageApplies", "id", "pa1").getString("status"));
        assertEquals("名额已满", record("packageApplies", "id", "pa1").getString("messRefuse"));
        Screens.shown(screen, "您已拒绝VIP服务申请");
    }
}
