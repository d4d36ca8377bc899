/*
 * Checks that tapping a referral notice on the tiered-medical message screen, opened with business
 * type 26, starts that referral's detail screen, and that the detail shows the referred patient's
 * name.
 */
package com.zenvator.doctor.ui.msg.tieredmedical;

import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.doctor.ui.org.tieredmedical.TieredMedicalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TieredMedicalMsgActivityTest extends MsgScreenTest {

    @Test
    public void aTieredReferralOpensItsDetail() throws Exception {
        TieredMedicalMsgActivity screen = open(TieredMedicalMsgActivity.class, 26);
        Screens.tap(screen, "张医生向一联体转诊了患者钱病人");
        TieredMedicalDetailActivity detail = Screens.next(screen);

        Screens.shown(detail, "钱病人");
    }
}
