/*
 * Drives one patient's booking applications. patient opens the first list with bizType 4, taps the
 * patient's row and waits for the second list to show its pending label. Accepting sets stored
 * faceDiagnoses record fd1 to status 1 and starts AddBookMzActivity. There the test injects the
 * date picker's result and picks the first clinic before confirming, which moves fd1 to status 2
 * with an address and a faceTime. Refusing opens a screen for the reason and moves fd1 to status
 * 3. Each child's result is handed back with returnTo, so the second list shows the new state.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondBookMzMsgActivityTest extends MsgScreenTest {

    /** The booking applications of the patient whose row is tapped on the first list. */
    private SecondBookMzMsgActivity patient(String name) throws Exception {
        FirstBookMzMsgActivity first = open(FirstBookMzMsgActivity.class, 4);
        Screens.tap(first, name);
        SecondBookMzMsgActivity second = Screens.next(first);
        Screens.shown(second, "待处理");
        return second;
    }

    private JSONObject face() {
        return record("faceDiagnoses", "id", "fd1");
    }

    @Test
    public void acceptingABookingFixesItsDateAndClinicOnAddBookMz() throws Exception {
        SecondBookMzMsgActivity second = patient("赵病人");
        Screens.tap(second, "接受");
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals("1", face().getString("status"));
        AddBookMzActivity add = Screens.next(second);

        add.findViewById(R.id.ll_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date screen is never run; its result is injected with timeMillis for tomorrow and
        // timeLimit "2", and the stored faceTime is then expected to be tomorrow as yyyyMMdd
        // followed by 120000000.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("timeMillis", tomorrow.getTimeInMillis()).putExtra("timeLimit", "2"));
        add.findViewById(R.id.ll_location).performClick();
        BookMzOrgListActivity clinics = Screens.next(add);
        ListView list = clinics.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // Passes the clinic list's result back to the add screen, as a real return from
        // startActivityForResult would.
        returnTo(add, clinics);
        add.findViewById(R.id.btn_ok).performClick();
        // add finishes only after its confirm completes, so the test waits for that before
        // returning its result to the second list.
        waitFor(add::isFinishing);
        returnTo(second, add);

        assertEquals("2", face().getString("status"));
        assertEquals("第一医院", face().getString("address"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + "120000000", face().getString("faceTime"));
        Screens.shown(second, "待面诊");
        Screens.shown(second, "第一医院");
    }

    @Test
    public void refusingABookingSendsTheReason() throws Exception {
        SecondBookMzMsgActivity second = patient("赵病人");
        Screens.tap(second, "拒绝");
        Activity refuse = Screens.next(second);
        Screens.type(refuse, "近期出诊已满");
        refuse.findViewById(R.id.tvRight).performClick();
        waitFor(refuse::isFinishing);
        returnTo(second, refuse);

        assertEquals("3", face().getString("status"));
        assertEquals("近期出诊已满", face().getString("refuse"));
        Screens.shown(second, "您已拒绝门诊申请");
    }
}
