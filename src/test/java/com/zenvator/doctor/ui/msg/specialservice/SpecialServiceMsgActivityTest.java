/*
 * Checks that a purchase message on the screen opened with bizType 21 shows the purchase, and that
 * its record button starts HealthRecordHomeActivity for patient p2003.
 */
package com.zenvator.doctor.ui.msg.specialservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialServiceMsgActivityTest extends MsgScreenTest {

    @Test
    public void aPurchaseShowsAndOpensThePatientsRecord() throws Exception {
        SpecialServiceMsgActivity screen = open(SpecialServiceMsgActivity.class, 21);
        Screens.shown(screen, "孙病人购买了出院随访");
        Screens.tap(screen, "健康档案");
        // The intent is read from the application rather than the screen, so the record screen is
        // expected to be started through the application context.
        Intent record = shadowOf(app).getNextStartedActivity();

        assertEquals(HealthRecordHomeActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("p2003", record.getStringExtra("patientId"));
    }
}
