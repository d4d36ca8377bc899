/*
 * Checks report reading requests on the screen opened with bizType 20, reading results from stored
 * record ri1 of reportInterApplies. deal taps a row button, then fills the next screen in one of
 * two ways. With pick 0 it types a reading; otherwise it clicks the view whose id is pick. It then
 * sends with btn_reply, waits for the screen to finish and returns its result. A reading is
 * expected to store status 1 with the text, and a refusal status 2 with the picked preset reason,
 * each with a matching line on the list.
 */
package com.zenvator.doctor.ui.msg.reportread;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportReadMsgActivityTest extends MsgScreenTest {

    /** Opens DealReportReadActivity from the row's button and sends what the doctor wrote or picked. */
    private ReportReadMsgActivity deal(String button, int pick) throws Exception {
        ReportReadMsgActivity screen = open(ReportReadMsgActivity.class, 20);
        Screens.tap(screen, button);
        Activity deal = Screens.next(screen);
        // A pick of 0 selects typed text; any other value is taken as the id of a view to click.
        if (pick == 0) {
            Screens.type(deal, "指标正常");
        } else {
            deal.findViewById(pick).performClick();
        }
        deal.findViewById(R.id.btn_reply).performClick();
        waitFor(deal::isFinishing);
        returnTo(screen, deal);
        return screen;
    }

    @Test
    public void anInterpretationIsSentAndTheRowMarkedAccepted() throws Exception {
        ReportReadMsgActivity screen = deal("解读", 0);

        assertEquals("1", record("reportInterApplies", "reportInterId", "ri1").getString("status"));
        assertEquals("指标正常", record("reportInterApplies", "reportInterId", "ri1").getString("reportInterContent"));
        Screens.shown(screen, "您已接受患者赵病人的报告解读邀请");
    }

    @Test
    public void aRefusalSendsThePresetReasonPicked() throws Exception {
        ReportReadMsgActivity screen = deal("拒绝解读", R.id.cb_refuse_content2);

        assertEquals("2", record("reportInterApplies", "reportInterId", "ri1").getString("status"));
        assertEquals(screen.getString(R.string.refuse_report_read_content2), record("reportInterApplies", "reportInterId", "ri1").getString("refuse"));
        Screens.shown(screen, "您已拒绝患者赵病人的报告解读邀请\n拒绝理由：" + screen.getString(R.string.refuse_report_read_content2));
    }
}
