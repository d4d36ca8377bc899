/*
 * Tests of the settings screen and of the screens it opens: logout, version check and hot line,
 * feedback, and the avatar row of the basic info screen. openSettings builds a fresh
 * SettingActivity before each test and keeps it in settings. The logout test takes control of
 * AsyncTask scheduling to fix the order between clearing the local login and building the request
 * form.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.EditText;


import com.alibaba.fastjson.JSONObject;
import com.zenvator.base.VersionActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile2;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PickMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends CenterScreenTest {

    /**
     * Rebuilt by openSettings before every test, so no test sees another's state.
     */
    private Activity settings;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    @Test
    public void logoutEndsTheServerSession() throws Exception {
        // The request builds its form on a worker while the screen clears the login: here the
        // worker starts after the login is cleared, so the session is found by account and device.
        List<Runnable> held = new ArrayList<>();
        // Submitted tasks are queued in held instead of run, so the worker cannot start before the
        // login is cleared.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        settings.findViewById(R.id.tv_exit).performClick();
        shownDialog().findViewById(R.id.b_positive).performClick();
        // Restores the default executor so that later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals("", config.getUserValue("accessToken"));
        // The server session is still there, because the logout request is held.
        assertEquals(1, server.store().sessions.size());
        // Releases the held tasks onto the real thread pool, then waits for the server to drop the
        // session.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor(() -> server.store().sessions.isEmpty());
        assertEquals(app.getString(R.string.yb_logout_success), ShadowToast.getTextOfLatestToast());
    }

    /** Picks the first number of the customer-service dialog; returns what that starts. */
    private Intent pickHotLine() {
        settings.findViewById(R.id.ll_customer_service).performClick();
        AbsListView numbers = shownDialog().findViewById(R.id.select_dialog_listview);
        // Position 0 is the first hot-line number in the dialog.
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void versionIsCheckedAndTheHotLineDialled() throws Exception {
        settings.findViewById(R.id.ll_version).performClick();
        Activity version = next(settings);
        assertEquals(VersionActivity.class, version.getClass());
        version.findViewById(R.id.tv_check_update).performClick();
        waitFor(() -> app.getString(R.string.yb_version_new_toast).equals(ShadowToast.getTextOfLatestToast()));

        // With CALL_PHONE granted, the number is called directly through ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = pickHotLine();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        // refused the call permission: the number opens in the dial screen (a direct call would throw)
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        Intent dial = pickHotLine();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void feedbackSentAndAnEmptyOneRefused() throws Exception {
        settings.findViewById(R.id.ll_feedback).performClick();
        Activity feedback = next(settings);
        EditText text = feedback.findViewById(R.id.etFeedBack);
        // Text that is only spaces counts as empty and is refused with a toast.
        text.setText("   ");
        feedback.findViewById(R.id.btnFeedBackSend).performClick();
        assertEquals(app.getString(R.string.yb_feed_back_content_null_toast), ShadowToast.getTextOfLatestToast());

        text.setText("希望增加夜间提醒");
        feedback.findViewById(R.id.btnFeedBackSend).performClick();
        waitFor(feedback::isFinishing);
        // The newest complaint in the store is the one this send added.
        JSONObject complaint = (JSONObject) server.store().list("complaints").get(server.store().list("complaints").size() - 1);
        assertEquals("希望增加夜间提醒", complaint.getString("compContent"));
        // The sent feedback is stored as a complaint of type 2.
        assertEquals(2, complaint.getIntValue("compType"));
    }

    @Test
    public void avatarRowOpensThePickerAndKeepsTheUpload() {
        // Only the fields set here are given to the basic info screen through its "doctor" extra.
        DoctorProfile2 doctor = new DoctorProfile2();
        doctor.setDoctorId("d1001");
        doctor.setDoctorName("王医生");
        doctor.setSex("1");
        doctor.setBirthday("19800506000000000");
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class,
                new Intent(app, BasicInfoActivity.class).putExtra("doctor", doctor)).setup().get();
        basic.findViewById(R.id.rl_head).performClick();
        Intent pick = shadowOf(basic).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(PickMode.AVATAR, pick.getSerializableExtra("pick_mode"));
        // The picker is told to upload to the head upload path.
        assertEquals("doctor/head/uploadV2", pick.getStringExtra("upload_url"));

        Intent picked = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/sdcard/head.jpg", "head_1.jpg", "head_1_o.jpg")));
        shadowOf(basic).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("head_1.jpg", config.getUserValue("userAvatar"));
        // The basic info screen sets its result to OK after the upload is taken in.
        assertEquals(Activity.RESULT_OK, shadowOf(basic).getResultCode());
    }
}
