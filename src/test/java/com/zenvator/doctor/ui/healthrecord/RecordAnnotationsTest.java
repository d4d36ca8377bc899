/*
 * Robolectric tests of doctors' annotations on a health record and of the consultation advice
 * list, run signed in against the ServerTest store. start() builds any activity from string extras
 * given as alternating key, value pairs. annotate() opens the annotation editor for a record,
 * types the text and taps done. It then waits for the editor to finish so its result Intent can be
 * read.
 */
package com.zenvator.doctor.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;

import com.zenvator.doctor.gyt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordAnnotationsTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    private <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(app, type);
        // Extras come in key, value pairs; an odd count makes extras[i + 1] run past the end of
        // the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(ListView list, int position, int id) {
        // Builds a fresh row from the adapter, so the text is what that position shows without
        // scrolling.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opened as the record's detail opens it: types the text and taps done. */
    private HealthRecordApprovaActivity annotate(String recordId, String text) throws Exception {
        // Opened with empty content and approvaId, the extras the record detail passes when it
        // opens the editor.
        HealthRecordApprovaActivity activity = start(HealthRecordApprovaActivity.class, "content", "", "patientId", "p2001",
                "healthRecordId", recordId, "approvaId", "");
        ((EditText) activity.findViewById(R.id.et_text)).setText(text);
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void theConsultationAdviceListShows() throws Exception {
        ListView list = start(ConsultAdviceListActivity.class, "patientId", "p2001").findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Row 2 holds the advice text checked here.
        assertEquals("控制饮食，按时服药", text(list, 2, R.id.tv_advice_content));
    }

    @Test
    public void anAnnotationOfAtMostFiftyCharactersIsAddedAndListed() throws Exception {
        // Sixty characters, ten more than the editor keeps.
        String sixty = "血红蛋白正常白细胞正常血小板正常建议三个月后复查血常规并注意饮食均衡多吃蔬菜水果少吃油腻食物保持良好作息按时服药定期测量血压";
        HealthRecordApprovaActivity activity = annotate("hr1", sixty);
        String saved = shadowOf(activity).getResultIntent().getStringExtra("content");
        // Only the first 50 characters are saved and handed back in the result.
        assertEquals(sixty.substring(0, 50), saved);

        ListView list = start(HealthRecordApprovaListActivity.class, "patientId", "p2001", "healthRecordId", "hr1")
                .findViewById(R.id.list);
        // The new annotation is listed first of the three for hr1, under the signed-in doctor's
        // name.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(saved, text(list, 0, R.id.tv_doctor_approva));
        assertEquals("王医生", text(list, 0, R.id.tv_doctor_name));
    }

    @Test
    public void annotatingADeletedRecordClosesWithIsDelete() throws Exception {
        // For hr404 the editor closes with isDelete set in its result rather than a saved content.
        HealthRecordApprovaActivity activity = annotate("hr404", "注意复查");
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDelete", false));
    }
}
