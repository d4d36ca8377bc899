/*
 * Tests of the profile editing screens: the shared text editor for email and introduction, the
 * birthday picker, and the title list in review and select modes. UpdateInfoRequest is also tested
 * directly. Each screen is built with Robolectric and saved through its tvRight button. Success is
 * checked in two places: the result intent the screen sets, and the doctor record in the test
 * server's store, read fresh through doctor(). Refused input leaves the screen open with a toast.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.model.IcdItem;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.TitleInfo;
import com.zenvator.doctor.profile.UpdateInfoRequest;
import com.zenvator.widget.WheelPicker;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends CenterScreenTest {

    /**
     * Looks up d1001 on every call, so assertions see the store as the last request left it.
     */
    private JSONObject doctor() {
        return server.store().find("doctors", "uid", "d1001");
    }

    /** CommonEditInfoActivity as BasicInfoActivity / MyProfileActivity open it: type the text and save. */
    private Activity edit(String type, String text) throws Exception {
        // The content extra starts empty, so the typed text is the only value the editor can save.
        Intent intent = new Intent(app, CommonEditInfoActivity.class).putExtra("type", type).putExtra("content", "");
        Activity activity = Robolectric.buildActivity(CommonEditInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        activity.findViewById(R.id.tvRight).performClick();
        return activity;
    }

    @Test
    public void emailAndIntroductionAreSavedAndABadEmailRefused() throws Exception {
        // "doctor@" has no domain, so it is refused with the email error toast and the screen
        // stays open.
        Activity bad = edit("doctorEmail", "doctor@");
        assertEquals(app.getString(R.string.yb_email_address_error), ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());

        Activity email = edit("doctorEmail", "wang@example.com");
        waitFor(email::isFinishing);
        // The saved text is handed back to the caller under "content".
        assertEquals("wang@example.com", shadowOf(email).getResultIntent().getStringExtra("content"));
        assertEquals("wang@example.com", doctor().getString("doctorEmail"));

        Activity intro = edit("doctorDescription", "擅长高血压的诊治");
        waitFor(intro::isFinishing);
        assertEquals("擅长高血压的诊治", doctor().getString("doctorDescription"));
    }

    @Test
    public void birthdayPickedIsSaved() throws Exception {
        Intent intent = new Intent(app, EditBirthdayInfoActivity.class).putExtra("birthday", "");
        Activity activity = Robolectric.buildActivity(EditBirthdayInfoActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_birthday).performClick();
        Dialog picker = shownDialog();
        WheelPicker day = picker.findViewById(R.id.wheel_date_picker_day);
        // The change listener is called by hand after setValue so the dialog takes in the new day.
        day.setValue(19);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, 0, 19);
        picker.findViewById(R.id.b_positive).performClick();
        // Waits for the dialog that the picker's confirm shows next, before saving.
        shownDialog();
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(activity::isFinishing);
        // Day value 19 gives the 20th, so the day wheel counts from zero. The result is yyyyMMdd
        // followed by nine zeros.
        assertEquals("19700120000000000", shadowOf(activity).getResultIntent().getStringExtra("birthday"));
        assertTrue(doctor().getString("birthday").startsWith("19700120"));
    }

    private Activity titles(Intent intent) throws Exception {
        copyLocalDatabase();
        return Robolectric.buildActivity(MyPositionActivity.class, intent).setup().get();
    }

    private static void clickTitle(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // Adapter positions include headers, so the header count is added to turn a title index
        // into a row position.
        int row = position + list.getHeaderViewsCount();
        list.getAdapter().getView(row, null, list).findViewById(R.id.ll_item).performClick();
    }

    @Test
    public void titleChangeIsSubmittedForReview() throws Exception {
        Activity activity = titles(new Intent(app, MyPositionActivity.class).putExtra("titleId", "t2"));
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> activity.findViewById(R.id.tvRight).isShown());
        // Eleven titles remain once the header rows are left out.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount());

        clickTitle(activity, 0);
        activity.findViewById(R.id.tvRight).performClick();
        shownDialog().findViewById(R.id.b_positive).performClick();
        // Choosing t1 while t2 is held and confirming stores t1 as pendingTitleId; the save button
        // then hides while the change is under review.
        waitFor(() -> "t1".equals(doctor().getString("pendingTitleId")) && !activity.findViewById(R.id.tvRight).isShown());
    }

    @Test
    public void selectModeHandsTheTitleBack() throws Exception {
        Activity activity = titles(new Intent(app, MyPositionActivity.class).putExtra("titleId", "").putExtra("isSelect", true));
        // In select mode a tap finishes the screen at once and returns the title. Position 4 is
        // the fifth title.
        clickTitle(activity, 4);
        assertTrue(activity.isFinishing());
        TitleInfo title = (TitleInfo) shadowOf(activity).getResultIntent().getSerializableExtra("titleBean");
        assertEquals("主任护师", title.getTitleName());
    }

    private static IcdItem icd(String id, String name) {
        IcdItem item = new IcdItem();
        item.setIcdId(id);
        item.setIcdName(name);
        return item;
    }

    /** UpdateInfoRequest's fields: the good-at names joined, the list beside them; IC2103 gives 2002. */
    @Test
    public void updateInfoRequestSendsTheGoodAtListAndMapsTheAuditFailure() throws Exception {
        // The expert list is sent on its own request, separate from the field update below.
        UpdateInfoRequest experts = new UpdateInfoRequest(app);
        experts.updateExperts(Arrays.asList(icd("i1", "高血压"), icd("i3", "骨折")));
        assertTrue(run(experts).success);
        // Each name is followed by a space, which is why the joined string ends with one.
        assertEquals("高血压 骨折 ", doctor().getString("doctorExports"));
        // The doctorExperts rows for d1001 carry the ICD ids in the order they were sent.
        assertEquals(Arrays.asList("i1", "i3"), server.store().list("doctorExperts").stream().map(e -> (JSONObject) e)
                .filter(e -> "d1001".equals(e.getString("doctorId"))).map(e -> e.getString("icdId")).collect(Collectors.toList()));

        // With status 8 on the record, the server answers with the audit failure, which the
        // request reports as httpCode 2002; the email stays unset.
        doctor().put("status", "8");
        UpdateInfoRequest email = new UpdateInfoRequest(app);
        email.updateField(UpdateInfoRequest.emailKey, "wang@example.com");
        assertEquals(2002, run(email).httpCode);
        assertEquals(null, doctor().getString("doctorEmail"));
    }
}
