/*
 * Robolectric tests for a patient's health records, run signed in against the ServerTest store.
 * They cover the record home, the per-type tabs, the physical-check and read-report lists, the
 * record detail and the list of readings. Helpers open the home for patient p2001 and wait for its
 * header, or click a view or row and return the Intent it started. follow() asserts that Intent's
 * target before building it into the next activity, so a test can walk from screen to screen.
 * Several tests change the store first, adding records, pictures or readings or marking a record
 * deleted. They then check how the screens page, show or close with an isDelete result.
 */
package com.zenvator.doctor.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.CheckReport;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.ui.consult.PatientBaseInfoActivity;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.photopicker.PhotoGridActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /** The record home as the patient's card opens it, loaded. */
    private HealthRecordHomeActivity home() throws Exception {
        Intent intent = new Intent(app, HealthRecordHomeActivity.class).putExtra("patientId", "p2001");
        HealthRecordHomeActivity home = Robolectric.buildActivity(HealthRecordHomeActivity.class, intent).setup().get();
        TextView name = home.findViewById(R.id.tvPatientName);
        // The patient name is set only when the home's data arrives, so an empty name means it is
        // not loaded yet.
        waitFor(() -> name.length() > 0);
        return home;
    }

    /** Taps the view and returns what it started. */
    private static Intent tap(Activity activity, View view) {
        view.performClick();
        // getNextStartedActivity removes the Intent it returns, so each tap is read once and in
        // order; null means the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the rows, then taps the one at position. */
    private static Intent tapRow(Activity activity, ListView list, int position) throws Exception {
        // Waits until the row at position exists; where the list has a header view, position
        // counts that header too.
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // Fails on the class name first if the tap opened another screen, before anything is built
        // from the Intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static String fileName(ListView list, int position) {
        // getItemAtPosition goes through the ListView, so header views shift positions the same
        // way they do for taps.
        return ((CheckReport) list.getItemAtPosition(position)).getFileName();
    }

    @Test
    public void theHomeShowsTheHeaderRecordsAndAdviceAndOpensEachSection() throws Exception {
        HealthRecordHomeActivity home = home();
        assertEquals("赵病人", ((TextView) home.findViewById(R.id.tvPatientName)).getText().toString());
        ListView records = home.findViewById(R.id.ll_check_medical).findViewById(R.id.list);
        // The home lists three records for this patient, the blood test first.
        assertEquals(3, records.getAdapter().getCount());
        assertEquals("血常规检查", fileName(records, 0));
        assertTrue(((ListView) home.findViewById(R.id.ll_advisory).findViewById(R.id.list)).getAdapter().getCount() > 0);

        // The avatar opens base info, with the whole PatientInfo passed as a Serializable extra.
        Intent info = tap(home, home.findViewById(R.id.imgPatientIcon));
        assertEquals(PatientBaseInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("赵病人", ((PatientInfo) info.getSerializableExtra("patientBean")).getPatientName());
        assertEquals(PhysicalCheckListActivity.class.getName(), tap(home, home.findViewById(R.id.ll_medicalCheckReport)).getComponent().getClassName());
        assertEquals(ReportReadAllActivity.class.getName(), tap(home, home.findViewById(R.id.ll_unscrambleReport)).getComponent().getClassName());
        // The section's label, not a row, opens the tabbed list, and it passes the same patientId
        // on.
        Intent tabs = tap(home, home.findViewById(R.id.ll_check_medical).findViewById(R.id.ltv_label));
        assertEquals(HealthRecordTabsActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("p2001", tabs.getStringExtra("patientId"));
        Intent advice = tap(home, home.findViewById(R.id.ll_advisory).findViewById(R.id.ltv_label));
        assertEquals(ConsultAdviceListActivity.class.getName(), advice.getComponent().getClassName());
        // Row 0 is record hr1, handed to the detail by its id extra.
        Intent detail = tapRow(home, records, 0);
        assertEquals(HealthRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hr1", detail.getStringExtra("id"));
    }

    @Test
    public void eachTypeTabPagesItsOwnRecords() throws Exception {
        JSONObject blood = server.store().find("healthRecords", "recordId", "hr1");
        for (int i = 10; i < 35; i++) {
            // Adds 25 copies of hr1, hrx10 to hrx34, whose checkTime grows with i, so hrx10 has
            // the smallest.
            server.store().list("healthRecords").add(blood.clone().fluentPut("recordId", "hrx" + i).fluentPut("checkTime", "2024010108" + i + "00000"));
        }
        Intent intent = new Intent(app, HealthRecordTabsActivity.class).putExtra("patientId", "p2001");
        HealthRecordTabsActivity tabs = Robolectric.buildActivity(HealthRecordTabsActivity.class, intent).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Five record-type tabs; page 2, the lab-sheet tab, is where hr1 and its copies appear.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("化验单", pager.getAdapter().getPageTitle(2).toString());

        pager.setCurrentItem(2);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView();
        ListView list = page.findViewById(R.id.list);
        // The first page holds 20 of the 26 records in this tab.
        waitFor(() -> list.getAdapter().getCount() == 20);
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more adds the last 6, giving 26: the 25 copies plus the one record already
        // there.
        waitFor(() -> list.getAdapter().getCount() == 26);
        // hrx10, the copy with the smallest checkTime, is last at position 25, so this tab lists
        // later checkTimes first.
        assertEquals("hrx10", ((CheckReport) list.getItemAtPosition(25)).getId());

        pager.setCurrentItem(4);
        ListView outpatient = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.list);
        // The outpatient tab loads on its own and holds a single record, unaffected by the copies
        // added to the other tab.
        waitFor(() -> outpatient.getAdapter().getCount() == 1);
        assertEquals("门诊病历", fileName(outpatient, 0));
    }

    @Test
    public void aPhysicalCheckOpensWithTheCheckLabels() throws Exception {
        // recorderType goes in as an int extra, unlike the string patientId.
        Intent intent = new Intent(app, PhysicalCheckListActivity.class).putExtra("recorderType", 4).putExtra("patientId", "p2001");
        PhysicalCheckListActivity checks = Robolectric.buildActivity(PhysicalCheckListActivity.class, intent).setup().get();
        ListView list = checks.findViewById(R.id.list);
        // Position 0 is the spacer header.
        HealthRecordDetailActivity detail = follow(HealthRecordDetailActivity.class, tapRow(checks, list, 1));
        // Subtracting the header leaves the one physical-check record.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        TextView hospital = detail.findViewById(R.id.tv_record_hostital);
        // The hospital field fills once the detail has loaded, the signal that the other fields
        // are ready to read.
        waitFor(() -> hospital.length() > 0);
        assertEquals("年度体检报告", title(detail));
        assertEquals(app.getString(R.string.yb_medical_check_date_label),
                ((TextView) detail.findViewById(R.id.jtv_time_label)).getText().toString());
        // This record's picture block stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_record_img).getVisibility());
    }

    @Test
    public void aReadReportListsItsExpertsWhoseAvatarOpensTheirProfile() throws Exception {
        Intent intent = new Intent(app, ReportReadAllActivity.class).putExtra("patientId", "p2001");
        ReportReadAllActivity all = Robolectric.buildActivity(ReportReadAllActivity.class, intent).setup().get();
        ListView list = all.findViewById(R.id.list);
        // Row 1 again, because row 0 is the header; the single read report opens in the detail
        // screen.
        HealthRecordDetailActivity detail = follow(HealthRecordDetailActivity.class, tapRow(all, list, 1));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        TextView count = detail.findViewById(R.id.tv_report_read_count);
        waitFor(() -> count.length() > 0);
        // The detail counts two readings, matching the two experts listed next.
        assertEquals("2", count.getText().toString());

        ReportReadListActivity reads = follow(ReportReadListActivity.class, tap(detail, detail.findViewById(R.id.ll_record_report_read_item)));
        ListView experts = reads.findViewById(R.id.list);
        waitFor(() -> experts.getAdapter().getCount() == 2);
        // Row 1 is the second expert, d1002, whose avatar is tapped below.
        View row = experts.getAdapter().getView(1, null, experts);
        assertEquals("李医生", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        Intent doctor = tap(reads, row.findViewById(R.id.iv_head));
        assertEquals(DoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("d1002", ((DoctorProfile) doctor.getSerializableExtra("doctor_bean")).getId());
        // The profile is opened with desktop set to false from this list; the default true would
        // show if the extra were missing.
        assertEquals(false, doctor.getBooleanExtra("desktop", true));
    }

    @Test
    public void aRecordShowsItsPicturesAndTakesAnAnnotation() throws Exception {
        JSONArray pics = server.store().find("healthRecords", "recordId", "hr1").getJSONArray("pics");
        for (int i = 3; i <= 10; i++) {
            // Adds eight pictures, sortCode 3 to 10, which brings hr1 to the 10 pictures the photo
            // title counts.
            pics.add(new JSONObject().fluentPut("id", "pic" + (i + 10)).fluentPut("medicalPicUrl", "").fluentPut("sortCode", i));
        }
        Intent intent = new Intent(app, HealthRecordDetailActivity.class).putExtra("id", "hr1").putExtra("patientId", "p2001");
        HealthRecordDetailActivity detail = Robolectric.buildActivity(HealthRecordDetailActivity.class, intent).setup().get();
        GridView grid = detail.findViewById(R.id.gv_record);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals("血红蛋白正常", ((TextView) detail.findViewById(R.id.tv_record_desc)).getText().toString());

        // The ninth cell, position 8, carries the visible mask, and tapping it opens the grid of
        // all 10 pictures.
        View more = grid.getAdapter().getView(8, null, grid).findViewById(R.id.mask);
        assertEquals(View.VISIBLE, more.getVisibility());
        PhotoGridActivity photos = follow(PhotoGridActivity.class, tap(detail, more));
        assertEquals(app.getString(R.string.yb_all_photo_count, 10), title(photos));

        Intent annotate = tap(detail, detail.findViewById(R.id.btn_record));
        assertEquals(HealthRecordApprovaActivity.class.getName(), annotate.getComponent().getClassName());
        assertEquals("hr1", annotate.getStringExtra("healthRecordId"));
        assertEquals("p2001", annotate.getStringExtra("patientId"));
        // Returning OK with a content extra puts that text straight into the detail's annotation
        // line and makes it visible.
        shadowOf(detail).receiveResult(annotate, Activity.RESULT_OK, new Intent().putExtra("content", "注意复查"));
        TextView approva = detail.findViewById(R.id.tv_record_approva);
        assertEquals("注意复查", approva.getText().toString());
        assertEquals(View.VISIBLE, approva.getVisibility());
    }

    @Test
    public void aRecordDeletedMeanwhileClosesWithIsDeleteAndTheHomeReloadsWithoutIt() throws Exception {
        HealthRecordHomeActivity home = home();
        ListView records = home.findViewById(R.id.ll_check_medical).findViewById(R.id.list);
        Intent intent = tapRow(home, records, 0);
        // The record is deleted after the row was tapped but before the detail loads, as if
        // removed in between.
        server.store().find("healthRecords", "recordId", "hr1").put("deleted", true);
        HealthRecordDetailActivity detail = follow(HealthRecordDetailActivity.class, intent);
        // Instead of showing the record, the detail closes and reports isDelete in its result.
        waitFor(detail::isFinishing);
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("isDelete", false));

        // Passing that result to the home makes it reload; hr1 is gone, and the physical-check
        // record now leads the list.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, result);
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertEquals("年度体检报告", fileName(records, 0));
    }

    @Test
    public void myOwnReadingShowsWithoutTheDoctorAndReadsOfADeletedRecordCloseTheDetailToo() throws Exception {
        // A reading of hr3 by d1001, the signed-in doctor, so the list shows it as the user's own.
        server.store().list("reportInters").add(new JSONObject().fluentPut("reportInterId", "rv9").fluentPut("doctorId", "d1001")
                .fluentPut("patientId", "p2001").fluentPut("healthRecordId", "hr3").fluentPut("status", "1")
                .fluentPut("reportInterContent", "同意复查").fluentPut("reportInterTime", "20251020080000000"));
        Intent intent = new Intent(app, HealthRecordDetailActivity.class).putExtra("id", "hr3").putExtra("patientId", "p2001");
        HealthRecordDetailActivity detail = Robolectric.buildActivity(HealthRecordDetailActivity.class, intent).setup().get();
        TextView count = detail.findViewById(R.id.tv_report_read_count);
        waitFor(() -> count.length() > 0);
        Intent readsIntent = tap(detail, detail.findViewById(R.id.ll_record_report_read_item));
        ReportReadListActivity reads = follow(ReportReadListActivity.class, readsIntent);
        ListView experts = reads.findViewById(R.id.list);
        // Three readings now, the added one first.
        waitFor(() -> experts.getAdapter().getCount() == 3);
        View mine = experts.getAdapter().getView(0, null, experts);
        // On the user's own reading the doctor block is hidden and the summary label uses the
        // my-summary text.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_doctor_info).getVisibility());
        assertEquals(app.getString(R.string.report_read_my_summary_label),
                ((TextView) mine.findViewById(R.id.tv_report_read_summary_label)).getText().toString());

        server.store().find("healthRecords", "recordId", "hr3").put("deleted", true);
        ((SmartRefreshLayout) reads.findViewById(R.id.refreshLayout)).autoRefresh();
        // Refreshing after hr3 was deleted makes the readings list close itself.
        waitFor(reads::isFinishing);
        // Relaying the list's result closes the detail too, which passes isDelete on with
        // recorderType 4, the same type the physical-check list is opened with above.
        shadowOf(detail).receiveResult(readsIntent, Activity.RESULT_OK, shadowOf(reads).getResultIntent());
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("isDelete", false));
        assertEquals(4, result.getIntExtra("recorderType", 0));
    }
}
