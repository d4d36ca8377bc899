/*
 * Drives the consult screens for a single patient against the fake server, with each test logged
 * in first: a remark editor, a notice sender, a reply dialog and the basic-information screen.
 * Each test acts through the real views and waits for asynchronous work through waitFor. It then
 * checks both what the screen hands back and what the server's store recorded.
 */
package com.zenvator.doctor.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ServerTest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.model.PatientInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientHelpersTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /**
     * Builds and fully sets up the activity with string extras given as alternating key and value.
     * An odd count of extras throws ArrayIndexOutOfBoundsException when it reads extras[i + 1].
     */
    private <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the named list from the fake server's store, so assertions see what the screens
     * actually sent.
     */
    private JSONArray stored(String list) {
        return server.store().list(list);
    }

    @Test
    public void aRemarkOfAtMostSixCharactersIsSavedAndHandedBack() throws Exception {
        AddRemarkActivity activity = start(AddRemarkActivity.class, "patientId", "p2001", "remark", "");
        EditText edit = activity.findViewById(R.id.et_text);
        // The text already holds six characters, so the appended seventh must be refused, as the
        // next assertion checks.
        edit.setText("老病号高血压");
        edit.append("史");
        assertEquals("老病号高血压", edit.getText().toString());
        activity.findViewById(R.id.tvRight).performClick();
        // Saving is asynchronous and the screen finishes only after it completes, so waiting on
        // isFinishing orders the result checks after the save.
        waitFor(activity::isFinishing);
        assertEquals("老病号高血压", shadowOf(activity).getResultIntent().getStringExtra("remark"));
        assertEquals("老病号高血压", server.store().find("doctorPatients", "patientId", "p2001").getString("remark"));
    }

    @Test
    public void aNoticeIsSentToThePatient() throws Exception {
        SendPatientMsgActivity activity = start(SendPatientMsgActivity.class, "patientId", "p2001", "patientName", "赵病人",
                "patientAvatar", "");
        TextView relation = activity.findViewById(R.id.tv_relation);
        // The relation text turns visible once the patient data has loaded; tapping send earlier
        // could race that load.
        waitFor(() -> relation.getVisibility() == View.VISIBLE);
        // A send with an empty reply must leave the screen open and store nothing.
        activity.findViewById(R.id.tvRight).performClick();
        assertTrue(!activity.isFinishing());
        ((EditText) activity.findViewById(R.id.et_reply)).setText("明天上午来复查");
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(activity::isFinishing);
        // Index 0 is the typed notice because the empty send above stored nothing.
        JSONObject sent = stored("patientMessages").getJSONObject(0);
        assertEquals("p2001", sent.getString("patientId"));
        assertEquals("明天上午来复查", sent.getString("messContent"));
    }

    @Test
    public void aReceivedMessageIsAnsweredThroughTheDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PatientApplyInfo patient = new PatientApplyInfo();
        patient.setPatientId("p2002");
        patient.setPatientName("钱病人");
        MsgBean msg = new MsgBean();
        msg.setMsgContentObj(patient);
        // A bare Activity is enough as host, since the dialog gets the patient from the message it
        // is given.
        SendMessageDialog dialog = new SendMessageDialog(host, msg);
        List<MsgBean> answered = new ArrayList<>();
        dialog.setSendListener(answered::add);
        dialog.show();
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("请按时服药");
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> !answered.isEmpty());
        // The listener receives a message with code 0000008, and the dialog is expected to close
        // itself after sending.
        assertEquals("0000008", answered.get(0).getMsgCode());
        assertTrue(!dialog.isShowing());
        assertEquals("请按时服药", stored("patientMessages").getJSONObject(0).getString("messContent"));
    }

    @Test
    public void basicInformationAndHistoriesShow() throws Exception {
        PatientInfo patient = new PatientInfo();
        patient.setPatientId("p2001");
        Intent intent = new Intent(app, PatientBaseInfoActivity.class).putExtra("patientBean", patient);
        Activity activity = Robolectric.buildActivity(PatientBaseInfoActivity.class, intent).setup().get();
        ViewGroup base = activity.findViewById(R.id.ll_base);
        // Row 0 of the base block is filled only after loading, so waiting on it also covers rows
        // 4 and 5, which are read right after.
        waitFor(() -> value(base, 0).equals("原发性高血压"));
        assertEquals("已婚", value(base, 4));
        assertEquals("172cm", value(base, 5));
        ViewGroup history = activity.findViewById(R.id.ll_history);
        assertEquals("父亲高血压", value(history, 3));
        // Row 2 of the history block is expected to hide its value view entirely rather than show
        // it empty.
        assertEquals(View.GONE, ((ViewGroup) history.getChildAt(2)).getChildAt(1).getVisibility());
    }

    /** The value text of a row: the second child of the row at index. */
    private static String value(ViewGroup layout, int index) {
        return ((TextView) ((ViewGroup) layout.getChildAt(index)).getChildAt(1)).getText().toString();
    }
}
