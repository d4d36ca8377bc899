/*
 * Runs the doctor's profile-completion flow in Robolectric against the in-process server from
 * ServerTest. The flow covers the basic-info form (StairCompleteDoctorInfoActivity) and then the
 * professional-certification form (ProfessionalCertificationActivity). Before each test the seeded
 * doctor d1001 gets stored status "1" and is logged in, and the `doctor` field holds that record.
 * Tests change the record to set up a case and read it back after a submit. Child screens are
 * built by hand from the intent the parent started, and their answers are fed back with
 * receiveResult. The main looper is idled so dialogs and broadcasts take effect before each
 * assertion.
 */
package com.zenvator.doctor.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ServerTest;
import app.model.IcdItem;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.DoctorCertificate;
import com.zenvator.doctor.ui.center.MyProfileActivity;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PhotoPickerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileCompletionTest extends ServerTest {

    /**
     * Live record of d1001 in the server store, so changes the server makes on submit are visible
     * here without fetching it again.
     */
    private JSONObject doctor;

    @Before
    public void anIncompleteProfile() throws Exception {
        // The status is written before login, so the session starts from status "1".
        doctor = server.store().find("doctors", "uid", "d1001");
        doctor.put("status", "1");
        login("123456");
    }

    /**
     * Stands in for the system launching a screen: builds an activity of the class named by the
     * last intent `from` started, with that intent, and runs it through create, start and resume.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Dialogs shown from click handlers appear only after queued main-thread messages run, so the
     * looper is idled before the latest dialog is taken.
     */
    private static Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The row's view is made by the adapter and `row` is passed as both position and id, which
     * performItemClick forwards to the dialog's item listener.
     */
    private static void pick(Dialog dialog, int row) {
        AbsListView list = dialog.findViewById(R.id.select_dialog_listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Both overloads cast the found view to TextView, so `id` must name a TextView or a subclass
     * such as EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void profileCompletedFromTheConsultTabIsSubmitted() throws Exception {
        // The hospital and room data come from a bundled database, so the asset is copied to the
        // app's database path before any screen queries it; Files.copy throws if the file already
        // exists.
        File db = app.getDatabasePath("yb_02.db");
        db.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("yb_02.db")) {
            Files.copy(asset, db.toPath());
        }
        run(new LoginTask(app));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Gives the consult tab's banner half a second of looper time, then drops earlier started
        // intents so next(home) sees only the one the banner button starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(home).clearNextStartedActivities();
        ((ViewPager) home.findViewById(R.id.vp_banner)).getChildAt(0).findViewById(R.id.btn).performClick();

        Activity stair = next(home);
        assertEquals(StairCompleteDoctorInfoActivity.class, stair.getClass());
        // The form loads the saved profile asynchronously; a non-empty hospital name shows the
        // load is done.
        waitFor(() -> text(stair, R.id.tv_hospital).length() > 0);
        // the seed's sex code 0 is the first item of yb_sex
        assertEquals("男", text(stair, R.id.tv_sex));
        ((EditText) stair.findViewById(R.id.et_name)).setText("王大夫");
        stair.findViewById(R.id.ll_sex).performClick();
        // Row 1 of the sex dialog is the second item; it is submitted as sex "1" in the final
        // check.
        pick(shownDialog(), 1);
        assertEquals("女", text(stair, R.id.tv_sex));

        stair.findViewById(R.id.ll_hospital).performClick();
        // the hospital pickers' answer (their own chain is tested in ProfilePickersTest)
        shadowOf(stair).receiveResult(shadowOf(stair).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("provinceId", "p1").putExtra("cityId", "c2").putExtra("hosId", "h2").putExtra("hosName", "第二医院"));
        // Choosing a new hospital leaves the room empty, because the rooms belong to the hospital.
        assertEquals("", text(stair, R.id.tv_room));
        // The sex dialog is kept so the loop can tell it from the room dialog; the room row is
        // tapped again until a new list dialog shows, since the first taps may come before the
        // rooms of h2 are loaded.
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            stair.findViewById(R.id.ll_room).performClick();
            Dialog shown = shownDialog();
            return shown != sexDialog && shown.findViewById(R.id.select_dialog_listview) != null;
        });
        // Row 0 of h2's rooms must read 儿科, and the final check expects it to be saved as roomId
        // 3.
        pick(ShadowDialog.getLatestDialog(), 0);
        assertEquals("儿科", text(stair, R.id.tv_room));

        // The illness picker's answer is a list of one ICD item, i3 骨折, under the selectIcd extra.
        stair.findViewById(R.id.ll_illness).performClick();
        IcdItem icd = new IcdItem();
        icd.setIcdId("i3");
        icd.setIcdName("骨折");
        ArrayList<IcdItem> icds = new ArrayList<>();
        icds.add(icd);
        shadowOf(stair).receiveResult(shadowOf(stair).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("selectIcd", icds));

        stair.findViewById(R.id.ll_title).performClick();
        Activity titles = next(stair);
        ListView titleList = titles.findViewById(R.id.list);
        // The title list can carry header rows, so the first data row sits at
        // getHeaderViewsCount(); tapping its ll_item sets the title screen's result.
        titleList.getAdapter().getView(titleList.getHeaderViewsCount(), null, titleList).findViewById(R.id.ll_item).performClick();
        // receiveResult matches the request by intent, so the title screen's own starting intent
        // is passed as the request.
        shadowOf(stair).receiveResult(titles.getIntent(), Activity.RESULT_OK, shadowOf(titles).getResultIntent());
        assertEquals("主任医师", text(stair, R.id.tv_title));

        assertTrue(stair.findViewById(R.id.btn_commit).isEnabled());
        stair.findViewById(R.id.btn_commit).performClick();
        // Submitting is asynchronous, and the form is expected to finish once the server has
        // answered.
        waitFor(stair::isFinishing);
        // The fields are joined into one string, so a mismatch shows them all. Expected: the typed
        // name, sex 1, hospital h2, room 3, title t1 and the illness name stored under
        // doctorExports.
        assertEquals("王大夫 1 h2 3 t1 骨折", doctor.getString("name") + " " + doctor.getString("sex") + " " + doctor.getString("hospitalId")
                + " " + doctor.getString("roomId") + " " + doctor.getString("titleId") + " " + doctor.getString("doctorExports"));
        // After the submit, the form must have started the certification screen with isComplete
        // set to true.
        Intent certification = shadowOf(stair).getNextStartedActivity();
        assertEquals(ProfessionalCertificationActivity.class.getName(), certification.getComponent().getClassName());
        assertTrue(certification.getBooleanExtra("isComplete", false));
    }

    /** Types the text into the one-field editor the row opens and hands it back. */
    private static void edit(Activity activity, int row, String text) {
        activity.findViewById(row).performClick();
        // The editor is its own activity, built here from the intent the row started.
        Activity editor = next(activity);
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(R.id.tvRight).performClick();
        PhotoPickerTest.handBack(activity, editor);
    }

    /** Picks the device's photo in the picker the row opens; the picker uploads it. */
    private static void photo(Activity activity, int row) throws Exception {
        activity.findViewById(row).performClick();
        PhotoPickerActivity picker = PhotoPickerTest.follow(activity, PhotoPickerActivity.class);
        GridView grid = picker.findViewById(R.id.gv_photos);
        // populateItems makes the shadow grid create its child views; without it getChildAt(1)
        // would return null.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The picker's result is handed back only after the picker has finished.
        waitFor(picker::isFinishing);
        PhotoPickerTest.handBack(activity, picker);
    }

    @Test
    public void certificationSubmittedWithItsPhotosAndRefusedWhileAFieldIsMissing() throws Exception {
        // Registers a media provider and inserts one 40x30 PNG whose DATA column points at a real
        // file, so the picker has a device photo to list and upload.
        Robolectric.setupContentProvider(PhotoPickerTest.MediaProvider.class, MediaStore.AUTHORITY);
        File file = new File(app.getFilesDir(), "IMG_1.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // as StairCompleteDoctorInfoActivity sends it
        Intent intent = new Intent(app, ProfessionalCertificationActivity.class).putExtra("isComplete", true)
                .putExtra("practiceBean", (DoctorCertificate) null).putExtra("doctorStatus", "1").putExtra("updateStatus", "0");
        Activity activity = Robolectric.buildActivity(ProfessionalCertificationActivity.class, intent).setup().get();
        // On the first-time form, Back leaves the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ll_certificate_type).performClick();
        // Certificate type row 1 is later expected as cerType "1".
        pick(shownDialog(), 1);
        edit(activity, R.id.ll_certificate_code, "E12345678");
        photo(activity, R.id.ll_qualification_img);
        edit(activity, R.id.ll_qualification_code, "Q2020001");
        photo(activity, R.id.ll_practice_img);
        // With the practice code still empty, the submit button stays disabled.
        assertFalse(activity.findViewById(R.id.btn_commit_audit).isEnabled());
        edit(activity, R.id.ll_practice_code, "P2020002");
        assertTrue(activity.findViewById(R.id.btn_commit_audit).isEnabled());

        activity.findViewById(R.id.btn_commit_audit).performClick();
        waitFor(activity::isFinishing);
        JSONObject authentication = doctor.getJSONObject("authentication");
        assertEquals("1 E12345678 Q2020001 P2020002", authentication.getString("cerType") + " " + authentication.getString("cerCode")
                + " " + authentication.getString("qualificationCode") + " " + authentication.getString("practiceCode"));
        // The stored practiceCertificate is a file name that the server's files table maps to the
        // practice upload path, which shows the photo went through the upload.
        assertEquals("doctor/practice/upload", server.store().find("files", "fileName", authentication.getString("practiceCertificate")).getString("path"));
        // Both the server record and the local config's userStatus are expected to be "8" after
        // the audit is submitted.
        assertEquals("8", doctor.getString("status"));
        assertEquals("8", config.getUserValue("userStatus"));
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends the profile status-change broadcast with a status and a type, then idles the looper so
     * registered receivers run before the caller asserts.
     */
    private void status(String status, String type) {
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.profile.status.change").putExtra("status", status).putExtra("type", type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCertifiedDoctorsFormOpensOnRequestAndFollowsTheStatus() throws Exception {
        DoctorCertificate certificate = new DoctorCertificate();
        certificate.setCerType(1);
        certificate.setCerCode("E12345678");
        // as MyProfileActivity sends it
        Intent intent = new Intent(app, ProfessionalCertificationActivity.class).putExtra("isMyProfile", true)
                .putExtra("practiceBean", certificate).putExtra("doctorStatus", "2").putExtra("updateStatus", "0");
        Activity activity = Robolectric.buildActivity(ProfessionalCertificationActivity.class, intent).setup().get();
        TextView commit = activity.findViewById(R.id.btn_commit_audit);
        // Opened from My Profile with status "2", the rows are locked and the button offers
        // apply_edit. The first press only unlocks the rows and relabels the button, so nothing
        // reaches the server.
        assertFalse(activity.findViewById(R.id.ll_certificate_code).isEnabled());
        assertEquals(app.getString(R.string.apply_edit), commit.getText().toString());
        commit.performClick();
        assertTrue(activity.findViewById(R.id.ll_certificate_code).isEnabled());
        assertEquals(app.getString(R.string.yb_commit_sure), commit.getText().toString());
        assertFalse(doctor.containsKey("authentication"));

        // A status "8" broadcast disables the button and relabels it with the auditing text.
        status("8", "");
        assertFalse(commit.isEnabled());
        assertEquals(app.getString(R.string.auditing), commit.getText().toString());
        // Status "9" clears the certificate code and keeps the form open; status "2" with type
        // "1,0" closes it.
        status("9", "");
        assertEquals("", text(activity, R.id.tv_certificate_code));
        assertFalse(activity.isFinishing());
        status("2", "1,0");
        assertTrue(activity.isFinishing());
    }

    /** The certification form as MyProfileActivity opens it for a doctor with every certificate on file. */
    private Activity certifiedForm(String doctorStatus) {
        DoctorCertificate certificate = new DoctorCertificate();
        certificate.setCerType(1);
        certificate.setCerCode("E12345678");
        certificate.setQualificationCertificate("q.jpg");
        certificate.setQualificationCode("Q2020001");
        certificate.setPracticeCertificate("p.jpg");
        certificate.setPracticeCode("P2020002");
        // Only doctorStatus varies between callers; updateStatus stays "0".
        Intent intent = new Intent(app, ProfessionalCertificationActivity.class).putExtra("isMyProfile", true)
                .putExtra("practiceBean", certificate).putExtra("doctorStatus", doctorStatus).putExtra("updateStatus", "0");
        return Robolectric.buildActivity(ProfessionalCertificationActivity.class, intent).setup().get();
    }

    @Test
    public void aFormUnlockedByAStatusChangeIsSubmittedOnTheFirstPress() throws Exception {
        // Opened with status "4", the form is unlocked by a status "1" broadcast, so the first
        // press submits without the unlocking press seen in the My Profile case.
        Activity activity = certifiedForm("4");
        status("1", "");
        edit(activity, R.id.ll_practice_code, "P2020003");
        activity.findViewById(R.id.btn_commit_audit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("P2020003", doctor.getJSONObject("authentication").getString("practiceCode"));
    }

    @Test
    public void aRoomNeedsAHospitalFirstAndBackAsksBeforeDroppingTheInput() throws Exception {
        // Emptying hospital and room makes the form open with no hospital chosen.
        doctor.put("hospitalId", "");
        doctor.put("roomId", "");
        // as UserStatusUtils sends it
        Activity stair = Robolectric.buildActivity(StairCompleteDoctorInfoActivity.class,
                new Intent(app, StairCompleteDoctorInfoActivity.class)).setup().get();
        waitFor(() -> text(stair, R.id.et_name).length() > 0);
        // Tapping the room row with no hospital shows the select-hospital toast instead of a room
        // list, and commit stays disabled.
        stair.findViewById(R.id.ll_room).performClick();
        assertEquals(app.getString(R.string.medical_hospital_select_please), ShadowToast.getTextOfLatestToast());
        assertFalse(stair.findViewById(R.id.btn_commit).isEnabled());

        stair.onBackPressed();
        // Back asks for confirmation first: the negative button keeps the form, and the positive
        // button finishes it.
        assertEquals(app.getString(R.string.complete_doctor_note_content), text(shownDialog(), R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_negative).performClick();
        assertFalse(stair.isFinishing());
        stair.onBackPressed();
        shownDialog().findViewById(R.id.b_positive).performClick();
        assertTrue(stair.isFinishing());
    }

    @Test
    public void aChangeSentWhileUnderReviewIsRefusedAndClosesTheForm() throws Exception {
        Activity activity = certifiedForm("7");
        // With status "7" the first press leaves the button enabled; the server record is then set
        // to "8", so the second press is refused, the form closes and no authentication is stored.
        activity.findViewById(R.id.btn_commit_audit).performClick();
        assertTrue(activity.findViewById(R.id.btn_commit_audit).isEnabled());
        doctor.put("status", "8");
        activity.findViewById(R.id.btn_commit_audit).performClick();
        waitFor(activity::isFinishing);
        assertFalse(doctor.containsKey("authentication"));
    }
}
