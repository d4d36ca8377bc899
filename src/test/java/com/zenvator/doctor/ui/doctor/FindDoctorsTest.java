/*
 * Walks the find-doctor screen, the hospital and room picker and the referral picker through their
 * tabs, rows and confirm dialog. Each test checks which screen a tap starts and what is handed
 * back as a result. The setup logs in and copies the shipped areas database into the app's
 * database path. page sets a ViewPager page and idles the main looper so the page's fragment has a
 * view. tapRow waits for rows, taps one and returns the intent it started, and follow checks an
 * intent's target before building that activity. Recreated screens are checked through shownList,
 * which finds the live fragment in the FragmentManager.
 */
package com.zenvator.doctor.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;
import app.http.model.AreaInfo;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindDoctorsTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        // What LauncherActivity does at the first start: copy the shipped database of areas.
        File file = app.getDatabasePath("yb_02.db");
        // Creates the databases directory before the copy, because it may not exist yet in a fresh
        // app.
        file.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("yb_02.db")) {
            // Files.copy with no options throws if the target file already exists.
            Files.copy(asset, file.toPath());
        }
    }

    private static View page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        // Idling the main looper lets the pager attach the page's fragment before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Waits for the rows, then taps the one at position and returns what it started. */
    private static Intent tapRow(Activity activity, AbsListView list, int position) throws Exception {
        // Waiting for more rows than position makes sure the tapped index exists.
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling after the click lets any activity started from it be recorded before the shadow
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null when the tap started nothing, as with a province tap that only fills
        // the city list; those callers ignore it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // Fails on a wrong target before building, so a wrong route is reported as such.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String doctor(Activity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > position);
        // Reads the bound DoctorProfile rather than row text, so the assertions compare the
        // model's name.
        return ((DoctorProfile) list.getItemAtPosition(position)).getName();
    }

    private static int rows(Activity activity) {
        // Counts without waiting; callers call doctor first, which has already waited for the
        // list.
        return ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount();
    }

    /** The list of the fragment of that type that the activity shows after setting the pager to index. */
    private static ListView shownList(Activity activity, int index, Class<?> type) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Matches by type among the fragments the manager holds, not by pager position, so the
        // restored instance after recreate is found.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which is the confirmation shown after
        // a doctor is picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_positive).performClick();
    }

    /** The find-doctor screen as the doctor contacts' right button opens it. */
    private AddDoctorActivity addDoctor() {
        return Robolectric.buildActivity(AddDoctorActivity.class, new Intent(app, AddDoctorActivity.class)).setup().get();
    }

    /** The referral picker as the chat's "recommend" opens it. */
    private SelectRecommendDoctorActivity recommend() {
        Intent intent = new Intent(app, SelectRecommendDoctorActivity.class).putExtra("isFromDYFZ", false).putExtra("patientId", "p2001");
        return Robolectric.buildActivity(SelectRecommendDoctorActivity.class, intent).setup().get();
    }

    @Test
    public void findDoctorOpensOnThePlatformDoctorsAndTheIcdTabListsTheDoctorsOfADisease() throws Exception {
        AddDoctorActivity add = addDoctor();
        ViewPager pager = add.findViewById(R.id.viewPager);
        // The screen has four tabs, and page 1 is selected when it opens.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Intent profile = tapRow(add, page(add, 1).findViewById(R.id.list), 0);
        assertEquals(DoctorInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("李医生", ((DoctorProfile) profile.getSerializableExtra("doctor_bean")).getName());

        // Tab 0's first row starts a doctor list titled with that disease, which holds one doctor.
        Intent icd = tapRow(add, page(add, 0).findViewById(R.id.list), 0);
        assertEquals("高血压", icd.getStringExtra("title"));
        DoctorListActivity doctors = follow(DoctorListActivity.class, icd);
        assertEquals("张医生", doctor(doctors, 0));
        assertEquals(1, rows(doctors));
    }

    @Test
    public void theRoomTabAndTheAreaTabListTheDoctorsOfADepartment() throws Exception {
        AddDoctorActivity add = addDoctor();
        // On the room tab, grid cell 1 opens that room's doctor list.
        DoctorListActivity byName = follow(DoctorListActivity.class, tapRow(add, page(add, 2).findViewById(R.id.gv_room), 1));
        assertEquals("李医生", doctor(byName, 0));
        assertEquals(1, rows(byName));

        View area = page(add, 3);
        // The province tap only fills the city list; the city tap then starts the hospital and
        // room picker.
        tapRow(add, area.findViewById(R.id.lv_province), 0);
        HosAndRoomSelectActivity hospitals = follow(HosAndRoomSelectActivity.class, tapRow(add, area.findViewById(R.id.lv_city), 0));
        tapRow(hospitals, hospitals.findViewById(R.id.lv_hospital), 0);
        Intent room = tapRow(hospitals, hospitals.findViewById(R.id.lv_room), 1);
        // The room intent carries the hospital chosen in the first list as hosid.
        assertEquals("h1", room.getStringExtra("hosid"));
        DoctorListActivity byRoom = follow(DoctorListActivity.class, room);
        assertEquals("李医生", doctor(byRoom, 0));
        assertEquals(1, rows(byRoom));
    }

    @Test
    public void inPickModeTheHospitalAndRoomAreHandedBack() throws Exception {
        AreaInfo city = new AreaInfo();
        city.setAreaId("c1");
        city.setAreaName("东城区");
        // As the first-practice screen opens it.
        Intent intent = new Intent(app, HosAndRoomSelectActivity.class).putExtra("city", city).putExtra("selectDoctor", false);
        HosAndRoomSelectActivity activity = Robolectric.buildActivity(HosAndRoomSelectActivity.class, intent).setup().get();
        tapRow(activity, activity.findViewById(R.id.lv_hospital), 0);
        tapRow(activity, activity.findViewById(R.id.lv_room), 0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("第一医院", ((AreaInfo) result.getSerializableExtra("hospital")).getAreaName());
        assertEquals("内科", ((AreaInfo) result.getSerializableExtra("room")).getAreaName());
    }

    @Test
    public void aWardOfMyOrganisationListsOnlyItsDoctorsAndTheChosenOneIsHandedBack() throws Exception {
        // Adds d1003 to the organisation, so the single row below shows the ward list filters by
        // ward instead of listing every member.
        server.store().find("orgs", "orgId", "org1").getJSONArray("members").add("d1003");
        SelectRecommendDoctorActivity picker = recommend();
        ListView orgs = page(picker, 0).findViewById(R.id.list);
        RoomListActivity wards = follow(RoomListActivity.class, tapRow(picker, orgs, 0));
        // The ward at position 1 is the one whose title is asserted.
        Intent ward = tapRow(wards, wards.findViewById(R.id.list), 1);
        assertEquals("外科", ward.getStringExtra("title"));
        DoctorListActivity doctors = follow(DoctorListActivity.class, ward);
        assertEquals("李医生", doctor(doctors, 0));
        assertEquals(1, rows(doctors));

        // Picking a doctor asks for confirmation, and the list sets its result only after it.
        tapRow(doctors, doctors.findViewById(R.id.list), 0);
        confirm();
        Intent chosen = shadowOf(doctors).getResultIntent();
        assertEquals("d1002", ((DoctorProfile) chosen.getSerializableExtra("doctor_bean")).getId());
        // Delivers the doctor list's result back to the ward list as if that screen had returned,
        // so the ward list finishes with the same doctor_bean.
        shadowOf(wards).receiveResult(ward, Activity.RESULT_OK, chosen);
        assertTrue(wards.isFinishing());
        assertEquals("d1002", ((DoctorProfile) shadowOf(wards).getResultIntent().getSerializableExtra("doctor_bean")).getId());
    }

    @Test
    public void theReferralPickerHandsBackAFriendOrAFoundDoctorAndOpensOrgsAndAreas() throws Exception {
        SelectRecommendDoctorActivity picker = recommend();
        DoctorListActivity whole = follow(DoctorListActivity.class, tapRow(picker, page(picker, 0).findViewById(R.id.list), 1));
        assertEquals("张医生", doctor(whole, 0));
        // Read with a default of false, so the assertion fails unless the picker marks the list
        // needRecommend.
        assertTrue(whole.getIntent().getBooleanExtra("needRecommend", false));

        View area = page(picker, 2);
        tapRow(picker, area.findViewById(R.id.lv_province), 0);
        Intent hospitals = tapRow(picker, area.findViewById(R.id.lv_city), 0);
        assertEquals(HosAndRoomSelectActivity.class.getName(), hospitals.getComponent().getClassName());
        // The area route also passes needRecommend on to the hospital picker.
        assertTrue(hospitals.getBooleanExtra("needRecommend", false));

        EditText search = picker.findViewById(R.id.et_search);
        search.setText("张");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search results are the list inside ll_search, kept apart from the tabs' lists that
        // share the same id.
        tapRow(picker, picker.findViewById(R.id.ll_search).findViewById(R.id.list), 0);
        confirm();
        assertTrue(picker.isFinishing());
        assertEquals("d1003", ((DoctorProfile) shadowOf(picker).getResultIntent().getSerializableExtra("doctor_bean")).getId());

        SelectRecommendDoctorActivity again = recommend();
        // A second picker's tab 1 lists the friends, and its first row is picked and confirmed.
        tapRow(again, page(again, 1).findViewById(R.id.list), 0);
        confirm();
        assertEquals("d1002", ((DoctorProfile) shadowOf(again).getResultIntent().getSerializableExtra("doctor_bean")).getId());
    }

    @Test
    public void afterTheReferralPickerIsRecreatedAFriendCanStillBePicked() throws Exception {
        Intent intent = new Intent(app, SelectRecommendDoctorActivity.class).putExtra("isFromDYFZ", false).putExtra("patientId", "p2001");
        // recreate destroys and rebuilds the activity, so the friend tab is the restored fragment
        // that shownList looks up.
        SelectRecommendDoctorActivity picker = Robolectric.buildActivity(SelectRecommendDoctorActivity.class, intent).setup().recreate().get();
        tapRow(picker, shownList(picker, 1, SelectDoctorFriendFragment.class), 0);
        confirm();
        assertEquals("d1002", ((DoctorProfile) shadowOf(picker).getResultIntent().getSerializableExtra("doctor_bean")).getId());
    }

    @Test
    public void afterFindDoctorIsRecreatedAPlatformDoctorStillOpensHisProfile() throws Exception {
        AddDoctorActivity add = Robolectric.buildActivity(AddDoctorActivity.class, new Intent(app, AddDoctorActivity.class)).setup().recreate().get();
        // After recreation, the platform tab's restored fragment must still start the profile when
        // a row is tapped.
        Intent profile = tapRow(add, shownList(add, 1, AddDoctorFragment.class), 0);
        assertEquals(DoctorInfoActivity.class.getName(), profile.getComponent().getClassName());
    }
}
