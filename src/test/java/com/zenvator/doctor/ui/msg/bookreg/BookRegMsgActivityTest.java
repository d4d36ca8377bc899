/*
 * Checks two ways into booking details. A registration message on the screen opened with bizType
 * 22 must lead to BookRegDetailActivity, showing the room, doctor, time and number fetched for it.
 * An org's booking history, started with orgId org1, must lead to BookMzDetailActivity, whose
 * right title button starts HealthRecordHomeActivity.
 */
package com.zenvator.doctor.ui.msg.bookreg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.doctor.ui.msg.bookmz.BookMzDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookRegMsgActivityTest extends MsgScreenTest {

    @Test
    public void aRegistrationMessageOpensItsBookingsDetail() throws Exception {
        BookRegMsgActivity screen = open(BookRegMsgActivity.class, 22);
        Screens.tap(screen, "赵病人预约了您的门诊");
        Activity detail = Screens.next(screen);

        // Compared by class, since Screens.next builds whatever class the tapped row's intent
        // names.
        assertEquals(BookRegDetailActivity.class, detail.getClass());
        // The room comes with the detail the screen fetches.
        Screens.shown(detail, "内科门诊-内科");
        Screens.shown(detail, "王医生");
        Screens.shown(detail, "2099-03-10  上午");
        Screens.shown(detail, "11");
    }

    @Test
    public void anOrgsBookingHistoryOpensAFaceConsultsDetailAndItsPatientsRecord() throws Exception {
        BookRegHistoryActivity history = Screens.start(new Intent(app, BookRegHistoryActivity.class).putExtra("orgId", "org1"));
        Screens.tap(history, "钱病人");
        BookMzDetailActivity detail = Screens.next(history);
        Screens.shown(detail, "请空腹");
        detail.findViewById(R.id.tvRight).performClick();
        // The intent may not exist right after the click, so the test polls with peek, which
        // leaves it for the read below.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(HealthRecordHomeActivity.class.getName(), record.getComponent().getClassName());
    }
}
