/*
 * Checks that tapping a referral notice on the message screen opened with business type 1 opens
 * the referred patient's card, and that the card fills in that patient's details.
 */
package com.zenvator.doctor.ui.msg.zz;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzMsgActivityTest extends MsgScreenTest {

    @Test
    public void aReferralOpensTheReferredPatientsCard() throws Exception {
        ZzMsgActivity screen = open(ZzMsgActivity.class, 1);
        Screens.tap(screen, "李医生向您推荐了患者孙病人");
        ZzMsgDetailActivity detail = Screens.next(screen);

        assertEquals("p2003", detail.getIntent().getStringExtra("patientId"));
        Screens.shown(detail, "孙病人");
        TextView sex = detail.findViewById(R.id.tv_sex);
        // Sex is filled only after the card's own load finishes, so the test waits on it before
        // checking that age is also set.
        waitFor(() -> sex.getText().length() > 0);
        assertEquals(false, ((TextView) detail.findViewById(R.id.tv_age)).getText().toString().isEmpty());
    }
}
