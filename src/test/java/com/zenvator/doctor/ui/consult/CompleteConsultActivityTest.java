/*
 * Robolectric tests of the screen that ends a follow-up or a consultation. It is started with the
 * chat screen's extras, advice is typed, prescriptions can be added and swiped away, and
 * completing it finishes the screen with the advice and a type in the result. Helpers build the
 * intent and wait for the patient's name, add an old prescription through the add sheet and the
 * prescription list's result, and swipe a row to reach its delete menu. The tests check the result
 * intent and what the server store saved, and that blank or over-long advice is refused.
 */
package com.zenvator.doctor.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.prescription.PrescriptionDetailApi;
import com.zenvator.doctor.ui.presc.PrescListActivity;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompleteConsultActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        // as YibaoApplication does at start
        MessageManager.getInstance().init(app);
    }

    /** Started as the chat screen starts it for the consultation bizId of patient p2002. */
    private CompleteConsultActivity start(String bizId, int cType) throws Exception {
        // Each intent carries the same patient extras; only the business id and cType change
        // between tests.
        Intent intent = new Intent(app, CompleteConsultActivity.class).putExtra("bizId", bizId).putExtra("cType", cType)
                .putExtra("uid", "p2002").putExtra("name", "钱病人").putExtra("imid", "imp2002");
        CompleteConsultActivity activity = Robolectric.buildActivity(CompleteConsultActivity.class, intent).setup().get();
        EditText advice = activity.findViewById(R.id.et_consult);
        // Advice is typed only after the name has loaded, so every test starts from the same
        // 9-character advice.
        waitFor(() -> !((android.widget.TextView) activity.findViewById(R.id.tv_consult_name)).getText().toString().isEmpty());
        advice.setText("低盐饮食，按时服药");
        return activity;
    }

    /** Adds an old prescription: the add sheet's "use old" opens the list, which hands one back. */
    private void addOldPrescription(CompleteConsultActivity activity, String prescriptionId) throws Exception {
        // The add sheet opens as a dialog on the next looper pass, and its row 2 opens the old
        // prescription list.
        activity.findViewById(R.id.ll_add_presc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView rows = sheet.findViewById(R.id.select_dialog_listview);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        // The list must have been started for a result, with the patient's id.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrescListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("p2002", started.intent.getStringExtra("patientId"));
        // Fetches the prescription's detail from the server and hands it back under the presc
        // extra, as the list would.
        PrescriptionDetailApi detail = new PrescriptionDetailApi(app);
        detail.setPrescriptionId(prescriptionId);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("presc", run(detail).value));
    }

    /** Swipes the row to the left and taps the menu it opens. */
    private static void swipeAwayRow(ListView list, int position) {
        // Touches fall at the row's vertical middle, starting 2 pixels inside the list's right
        // edge.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 2;
        long now = SystemClock.uptimeMillis();
        // Down, a 200-pixel drag to the left and up open the row's menu; a second down and up at
        // the right edge then tap the menu lying there, each event 10 ms after the last.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, right - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, right - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, right, y, 0));
    }

    @Test
    public void aFollowUpEndsWithAdviceEvaluationAndPrescriptions() throws Exception {
        CompleteConsultActivity activity = start("fu2", 1);
        addOldPrescription(activity, "pr3");
        addOldPrescription(activity, "pr2");
        ListView prescs = activity.findViewById(R.id.lv_presc);
        shadowOf(Looper.getMainLooper()).idle();
        // Two different prescriptions give two rows once the looper has run.
        assertEquals(2, prescs.getAdapter().getCount());
        // Swiping row 0 and tapping its menu removes it, leaving one row.
        swipeAwayRow(prescs, 0);
        assertEquals(1, prescs.getAdapter().getCount());
        // The negative rating is saved as patientEva 2.
        activity.findViewById(R.id.rb_negative).performClick();
        activity.findViewById(R.id.btn_complete).performClick();
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("低盐饮食，按时服药", result.getStringExtra("advice"));
        // A follow-up opened with cType 1 returns rType 5; the consultation below, opened with
        // cType 3, returns rType 3.
        assertEquals(5, result.getIntExtra("rType", 0));
        JSONObject followUp = server.store().find("followUps", "followUpId", "fu2");
        // The follow-up moves from status 1, which the blank-advice test sees unchanged, to status
        // 2.
        assertEquals("2", followUp.getString("status"));
        assertEquals("低盐饮食，按时服药", followUp.getString("suggestion"));
        assertEquals(2, followUp.getIntValue("patientEva"));
        // Only the prescription left in the list is saved against fu2, so a single medicine name
        // appears.
        assertEquals("[硝苯地平]", server.store().list("prescriptions").stream().map(p -> (JSONObject) p)
                .filter(p -> "fu2".equals(p.getString("followUpId")))
                .map(p -> p.getJSONArray("medicineList").getJSONObject(0).getString("medicineName")).collect(Collectors.toList()).toString());
    }

    @Test
    public void aConsultationEndsWithItsAdvice() throws Exception {
        // member is the store's own object, so its status is set to 1 before the screen opens, and
        // the later checks read what the server wrote into it.
        JSONObject member = server.store().find("consultations", "id", "c1").getJSONArray("members").getJSONObject(0);
        member.put("status", "1");
        CompleteConsultActivity activity = start("c1", 3);
        activity.findViewById(R.id.btn_complete).performClick();
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("低盐饮食，按时服药", result.getStringExtra("advice"));
        assertEquals(3, result.getIntExtra("rType", 0));
        assertEquals("3", member.getString("status"));
        assertEquals("低盐饮食，按时服药", member.getString("suggestion"));
    }

    @Test
    public void adviceStaysWithinThreeHundredCharactersAndMustNotBeEmpty() throws Exception {
        CompleteConsultActivity activity = start("fu2", 1);
        EditText advice = activity.findViewById(R.id.et_consult);
        ListView others = activity.findViewById(R.id.lv_other_suggestion);
        // Copy appends the first other suggestion to the 9-character advice, giving 18 characters.
        others.getAdapter().getView(0, null, others).findViewById(R.id.btn_copy).performClick();
        assertEquals("低盐饮食，按时服药建议加做动态心电图", advice.getText().toString());

        activity.findViewById(R.id.btn_consult_template).performClick();
        ShadowActivity.IntentForResult template = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TemplateSelectActivity.class.getName(), template.intent.getComponent().getClassName());
        // 290 copies of one character: 18 + 290 = 308 is over 300, so the template is refused with
        // a toast and the advice keeps its 18 characters.
        String long290 = new String(new char[290]).replace('\0', '药');
        shadowOf(activity).receiveResult(template.intent, Activity.RESULT_OK, new Intent().putExtra("content", long290));
        assertEquals(app.getString(R.string.complete_consult_template_out_length_1), ShadowToast.getTextOfLatestToast());
        assertEquals(18, advice.length());

        // Blank advice counts as empty: completing neither finishes the screen nor changes the
        // follow-up's status 1.
        advice.setText("   ");
        activity.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        assertEquals("1", server.store().find("followUps", "followUpId", "fu2").getString("status"));
    }
}
