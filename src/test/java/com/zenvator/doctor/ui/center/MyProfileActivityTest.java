/*
 * Tests the profile screen, opened from the centre tab's info row. openProfile waits until the
 * hospital text arrives from the server before a test starts, and text reads a TextView on that
 * screen. The tests cover the editors each row opens, saving the introduction and the teaching
 * title, the badge that follows a status broadcast, and the profile closing when the device is
 * offline or the server's status stops it.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.register.AddIcdActivity;
import com.zenvator.doctor.ui.register.ProfessionalCertificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest extends CenterScreenTest {

    /**
     * Set by openProfile, and read by text().
     */
    private Activity profile;

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private Activity openProfile() throws Exception {
        profile = openRow(R.id.ll_info);
        // The hospital field fills only after the profile data loads, so a non-empty value marks
        // the screen ready.
        waitFor(() -> text(R.id.tv_hospital).length() > 0);
        return profile;
    }

    @Test
    public void rowsOpenTheirEditorsAndShowTheSavedValues() throws Exception {
        // With originalAvatar set, tapping the head image shows a URL built from the server's base
        // URL, the download path and this file name.
        server.store().find("doctors", "uid", "d1001").put("originalAvatar", "o.jpg");
        openProfile();
        assertEquals("第一医院 内科 副主任医师", text(R.id.tv_hospital) + " " + text(R.id.tv_room) + " " + text(R.id.tv_clinic_position));
        assertEquals(app.getString(R.string.yb_authorized), text(R.id.tv_practice_qualification_status));
        assertEquals("高血压 糖尿病", text(R.id.tv_good_icd));
        int[] rows = {R.id.ll_basic_info, R.id.ll_two_dimension, R.id.ll_good_icd, R.id.ll_practice_org,
                R.id.ll_clinic_position, R.id.ll_practice_qualification};
        Class<?>[] screens = {BasicInfoActivity.class, MyQRCodeActivity.class, AddIcdActivity.class,
                PracticeOrgActivity.class, MyPositionActivity.class, ProfessionalCertificationActivity.class};
        // rows and screens are parallel arrays; each click must start the matching activity, which
        // is consumed before the next click.
        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
        // The basic info row is clicked again because the earlier loop already consumed that
        // intent, and next() needs a fresh one.
        profile.findViewById(R.id.ll_basic_info).performClick();
        Activity basic = next(profile);
        basic.findViewById(R.id.iv_head).performClick();
        assertEquals(server.baseUrl() + "api/File/DoctorDownLoad.do?fileName=o.jpg",
                shadowOf(basic).getNextStartedActivity().getStringArrayListExtra("extra_photos").get(0));

        profile.findViewById(R.id.ll_introduction).performClick();
        Activity editor = next(profile);
        ((EditText) editor.findViewById(R.id.et_content)).setText("擅长心血管病");
        editor.findViewById(R.id.tvRight).performClick();
        waitFor(editor::isFinishing);
        // The editor's result is handed back to the profile with receiveResult; the profile then
        // shows the new text, and the server store holds it as doctorDescription.
        shadowOf(profile).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("擅长心血管病", text(R.id.tv_introduction));
        assertEquals("擅长心血管病", server.store().find("doctors", "uid", "d1001").getString("doctorDescription"));
    }

    @Test
    public void teachingTitlePickedIsSavedAndTheBadgeFollowsTheStatusBroadcast() throws Exception {
        openProfile();
        profile.findViewById(R.id.ll_edu_position).performClick();
        AbsListView titles = shownDialog().findViewById(R.id.select_dialog_listview);
        // Picking list position 3 shows the title asserted here and stores teacherTitle "2".
        titles.performItemClick(titles.getAdapter().getView(3, null, titles), 3, 3);
        waitFor(() -> "副教授".equals(text(R.id.tv_edu_position)));
        assertEquals("2", server.store().find("doctors", "uid", "d1001").getString("teacherTitle"));

        server.store().find("doctors", "uid", "d1001").put("status", "8");
        // The broadcast goes to the app's own package; its status 8 turns the badge to
        // "authorizing" and disables the good-ICD row, while the saved title stays.
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.profile.status.change").setPackage(app.getPackageName())
                .putExtra("status", "8"));
        waitFor(() -> app.getString(R.string.yb_authorizing).equals(text(R.id.tv_practice_qualification_status)));
        assertFalse(profile.findViewById(R.id.ll_good_icd).isEnabled());
        assertEquals("副教授", text(R.id.tv_edu_position));
    }

    @Test
    public void aTeachingTitleRefusedWhileUnderReviewClosesTheProfile() throws Exception {
        openProfile();
        // The status changes on the server only after the profile has loaded, so the refusal comes
        // from the save request.
        server.store().find("doctors", "uid", "d1001").put("status", "8");
        profile.findViewById(R.id.ll_edu_position).performClick();
        AbsListView titles = shownDialog().findViewById(R.id.select_dialog_listview);
        titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
        // The refused pick closes the profile and leaves teacherTitle unset.
        waitFor(profile::isFinishing);
        assertEquals(null, server.store().find("doctors", "uid", "d1001").getString("teacherTitle"));
    }

    @Test
    public void theProfileClosesOfflineAndWhenTheServerFindsItIncomplete() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is saved so the second half of the test can restore it.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, the profile finishes during setup and shows the connection-failure toast.
        assertTrue(start(MyProfileActivity.class).isFinishing());
        assertEquals(app.getString(R.string.yb_net_connect_failure_toast), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        // With status 3, the profile finishes only after the server answers, which is why the test
        // polls instead of asserting at once.
        server.store().find("doctors", "uid", "d1001").put("status", "3");
        MyProfileActivity incomplete = start(MyProfileActivity.class);
        waitFor(incomplete::isFinishing);
    }
}
