/*
 * Robolectric tests for the screen where a doctor picks colleagues for a consultation. Each test
 * runs as a signed-in doctor against the server store from ServerTest. start() opens the picker
 * with the follow-up id, patient uid and patient name. tab() reaches the ListView inside one
 * ViewPager page, tap() clicks a doctor by name, and chosen() counts the selected doctors. One
 * test carries two picks through the booking screen and then checks what the store holds. The
 * other checks the ten-pick cap and that tapping a picked doctor again removes it.
 */
package com.zenvator.doctor.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.consult.HzConsultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectDoctorActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test so every screen loads signed in; the launcher tests show this
        // password belongs to the store's user d1001.
        login("123456");
    }

    /** Started as the chat screen's "start consultation" starts it, for follow-up fu2 of patient p2002. */
    private SelectDoctorActivity start() {
        Intent intent = new Intent(app, SelectDoctorActivity.class).putExtra("bizId", "fu2").putExtra("uid", "p2002")
                .putExtra("name", "钱病人");
        // setup() takes the activity through create, start and resume, so its lists begin loading
        // before the test touches them.
        return Robolectric.buildActivity(SelectDoctorActivity.class, intent).setup().get();
    }

    private static ListView tab(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The list lives in the page's own view, reached through TabPagerAdapter.getTab, not in
        // the activity layout, so activity.findViewById alone would not find it.
        return ((TabPagerAdapter) pager.getAdapter()).getTab(index).getView().findViewById(R.id.list);
    }

    private static void tap(ListView list, String name) throws Exception {
        // Rows arrive after the screen starts, so this waits for the first ones; a name still
        // absent then ends in the AssertionError below.
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DoctorProfile) list.getAdapter().getItem(i)).getName())) {
                // performItemClick fires the list's item listener as a real tap would, using a row
                // the adapter builds itself.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int chosen(Activity activity) {
        // Counts picks through the RecyclerView adapter, so picks scrolled out of view still
        // count.
        return ((RecyclerView) activity.findViewById(R.id.lv_selected)).getAdapter().getItemCount();
    }

    @Test
    public void doctorsPickedFromContactsAndSearchAreBookedWithTheirPrices() throws Exception {
        server.store().find("consultations", "id", "c4").getJSONArray("members").getJSONObject(0).put("status", "3");
        // Setting hzStatus 1 and hzPrice 150.00 on d1003 gives it the price later shown on row 1
        // of the booking list and counted in the total.
        server.store().find("doctorDetails", "doctorId", "d1003").fluentPut("hzStatus", "1").put("hzPrice", "150.00");
        SelectDoctorActivity activity = start();
        tap(tab(activity, 1), "李医生");
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("张");
        // The IME search action runs the search; its results appear in the ll_search list, not in
        // a tab.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap(activity.findViewById(R.id.ll_search).findViewById(R.id.list), "张医生");
        // One pick from the tab and one from the search results.
        assertEquals(2, chosen(activity));

        activity.findViewById(R.id.btn_ok).performClick();
        // The booking screen is started for a result, which the picker later uses to close itself.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent booking = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HzConsultActivity.class.getName(), booking.getComponent().getClassName());
        // Builds the booking screen from the exact Intent the picker sent, so it sees the picks as
        // passed.
        HzConsultActivity hz = Robolectric.buildActivity(HzConsultActivity.class, booking).setup().get();
        TextView total = hz.findViewById(R.id.tv_total_view);
        waitFor(() -> total.length() > 0);
        // Of the 350.0 total, 150.00 is the price set on d1003 above; the total shows one decimal
        // while each row keeps the stored two.
        assertEquals("350.0元", total.getText().toString());
        ListView doctors = hz.findViewById(R.id.lv_hz_doctor);
        assertEquals("150.00元", ((TextView) doctors.getAdapter().getView(1, null, doctors).findViewById(R.id.tv_price)).getText().toString());
        ((EditText) hz.findViewById(R.id.et_desc)).setText("血压控制不佳，请会诊");
        hz.findViewById(R.id.btn_ok).performClick();
        // Submitting ends the booking screen; the new consultation is then read as the last entry
        // in the store.
        waitFor(hz::isFinishing);

        JSONArray consults = server.store().list("consultations");
        JSONObject added = consults.getJSONObject(consults.size() - 1);
        assertEquals("fu2", added.getString("followupId"));
        assertEquals("血压控制不佳，请会诊", added.getString("description"));
        // Members follow pick order, so index 1 is the search pick d1003.
        assertEquals("d1003", added.getJSONArray("members").getJSONObject(1).getString("doctorId"));
        shadowOf(activity).receiveResult(booking, Activity.RESULT_OK, null);
        // An OK result from booking closes the picker as well.
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void atMostTenDoctorsArePicked() throws Exception {
        JSONObject other = server.store().find("doctors", "uid", "d1003");
        for (int i = 0; i < 10; i++) {
            // Ten clones of d1003 with new uids and names; with the two doctors already listed
            // they make the 12 rows awaited below.
            server.store().list("doctors").add(other.clone().fluentPut("uid", "dx" + i).fluentPut("name", "医生" + i));
        }
        SelectDoctorActivity activity = start();
        ListView platform = tab(activity, 0);
        waitFor(() -> platform.getAdapter().getCount() == 12);
        // Eleven taps on distinct rows: the tenth fills the selection and the eleventh is refused
        // with the limit toast.
        for (int i = 0; i < 11; i++) {
            platform.performItemClick(platform.getAdapter().getView(i, null, platform), i, i);
        }
        assertEquals(10, chosen(activity));
        assertEquals(app.getString(R.string.consult_meet_count_limit), ShadowToast.getTextOfLatestToast());
        // Tapping a row that is already picked removes it, so the count drops from 10 to 9.
        platform.performItemClick(platform.getAdapter().getView(0, null, platform), 0, 0);
        assertEquals(9, chosen(activity));
    }
}
