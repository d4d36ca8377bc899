/*
 * Tests of the online hours, clinic schedule, online switch and platform package screens. Online
 * hours are set through a per-slot editor whose two time dialogs are confirmed at their defaults,
 * which gives 8:00-11:59 for Monday morning. That editor's result is handed to the hours screen by
 * hand. Saves are checked in the store: weekendInfo keyed by day and then slot, the depart value
 * per weekday, onlineStatus, and the added platPackages. A back press on the hours screen must
 * first close a guide that the screen shows once, and pressBack handles this.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.center.serviceset.PlatPkgListActivity;
import com.zenvator.widget.CheckedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeAndServiceScreensTest extends CenterScreenTest {

    /** The row of the list's adapter at position (headers included), as the list would show it. */
    private static View row(Activity activity, int position) {
        // Positions count header rows, so position 1 is the first day row, Monday.
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** The back key as a user presses it: first it closes the guide the screen shows once. */
    private static void pressBack(BaseActivity activity) {
        // While the guide is showing, the first back press only closes it.
        if (activity.isGuideShowing()) {
            activity.onBackPressed();
        }
        activity.onBackPressed();
    }

    /** Sets Monday morning through the time screen to the pickers' first times, 8:00-11:59. */
    private static void setMondayMorning(OnlineTimeSettingActivity activity) throws Exception {
        // Waits until the morning cell has a click listener, which means the week's data has
        // loaded.
        waitFor(() -> row(activity, 1).findViewById(R.id.tv_morning).hasOnClickListeners());
        row(activity, 1).findViewById(R.id.tv_morning).performClick();
        Activity during = next(activity);
        during.findViewById(R.id.ll_start).performClick();
        // Both time dialogs are confirmed unchanged, so the slot takes the pickers' first times.
        shownDialog().findViewById(R.id.b_positive).performClick();
        during.findViewById(R.id.ll_end).performClick();
        shownDialog().findViewById(R.id.b_positive).performClick();
        // Waits for the dialog that the end-time confirm shows next, before saving.
        shownDialog();
        during.findViewById(R.id.tvRight).performClick();
        assertTrue(during.isFinishing());
        // The slot editor's result is fed back by hand, because Robolectric does not route it.
        shadowOf(activity).receiveResult(during.getIntent(), Activity.RESULT_OK, shadowOf(during).getResultIntent());
        assertEquals("8:00-11:59", ((TextView) row(activity, 1).findViewById(R.id.tv_morning)).getText().toString());
    }

    @Test
    public void onlineTimeSetAndSavedWhenBackAsks() throws Exception {
        OnlineTimeSettingActivity activity = start(OnlineTimeSettingActivity.class);
        setMondayMorning(activity);

        // Going back with unsaved changes asks whether to save; confirming saves and closes the
        // screen.
        pressBack(activity);
        shownDialog().findViewById(R.id.b_positive).performClick();
        waitFor(activity::isFinishing);
        // weekendInfo "1" then "1" is day 1 (Monday) and slot 1 (morning).
        JSONObject slot = server.store().find("doctors", "uid", "d1001").getJSONObject("weekendInfo").getJSONObject("1").getJSONObject("1");
        assertEquals("8:00", slot.getString("beginTime"));
        assertEquals("11:59", slot.getString("endTime"));
    }

    @Test
    public void onlineTimeSetForASlotTheStoredDayLacks() throws Exception {
        // Monday is stored with its afternoon only.
        server.store().find("doctors", "uid", "d1001").put("weekendInfo",
                JSON.parseObject("{\"1\":{\"2\":{\"beginTime\":\"14:00\",\"endTime\":\"17:00\"}}}"));
        OnlineTimeSettingActivity activity = start(OnlineTimeSettingActivity.class);
        setMondayMorning(activity);

        // Saving through the title button keeps the stored afternoon, slot "2", beside the new
        // morning.
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(activity::isFinishing);
        JSONObject monday = server.store().find("doctors", "uid", "d1001").getJSONObject("weekendInfo").getJSONObject("1");
        assertEquals("8:00", monday.getJSONObject("1").getString("beginTime"));
        assertEquals("14:00", monday.getJSONObject("2").getString("beginTime"));
    }

    @Test
    public void clinicScheduleSaved() throws Exception {
        Activity activity = start(DepartTimeSettingActivity.class);
        // Monday is seeded as morning and afternoon (3); the night is added.
        waitFor(() -> ((CheckedTextView) row(activity, 1).findViewById(R.id.tv_afternoon)).isChecked());
        // The night adds 4 to Monday's stored 3, so Monday becomes 7; Wednesday's seeded 1 must
        // stay as it is.
        row(activity, 1).findViewById(R.id.tv_night).performClick();
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(activity::isFinishing);
        JSONObject depart = server.store().find("doctorDetails", "doctorId", "d1001").getJSONObject("depart");
        assertEquals(7, depart.getIntValue("mon"));
        assertEquals(1, depart.getIntValue("wed"));
    }

    @Test
    public void onlineSwitchTurnsOff() throws Exception {
        // The switch reads its starting state from this config value.
        config.saveBoolean("serviceOnlineStatus", true);
        Activity activity = start(ConsultSwitchSettingActivity.class);
        CheckedImageView online = activity.findViewById(R.id.ivOnline);
        assertTrue(online.isChecked());
        online.performClick();
        waitFor(() -> !online.isChecked());
        // Turning the switch off writes onlineStatus 0 to the doctor record.
        assertEquals(0, server.store().find("doctors", "uid", "d1001").getIntValue("onlineStatus"));
    }

    @Test
    public void platformPackagesListedAndAddedWhileAtMostTwoActive() throws Exception {
        // A far-off end time makes pp2 active, so after one more package is added the add button
        // is refused.
        server.store().find("platPackages", "id", "pp2").put("endTime", "20991231235959999");
        Activity list = start(PlatPkgListActivity.class);
        waitFor(() -> list.findViewById(R.id.tvRight).isShown());
        list.findViewById(R.id.tvRight).performClick();
        Activity add = next(list);
        // The month type is hidden in the add form.
        assertEquals(View.GONE, add.findViewById(R.id.rb_pack_type_month).getVisibility());
        ((EditText) add.findViewById(R.id.et_pack_price)).setText("899");
        ((EditText) add.findViewById(R.id.et_patient_count)).setText("20");
        add.findViewById(R.id.tv_end_time).performClick();
        // The end-time dialog is confirmed at its default, and the dialog after it is waited for.
        shownDialog().findViewById(R.id.b_positive).performClick();
        shownDialog();
        ViewGroup types = add.findViewById(R.id.ll_type_list);
        ((EditText) types.getChildAt(0).findViewById(R.id.et_count)).setText("10");
        // Toggling type rows 1 to 4 leaves only row 0 in typeList, with count 10 and type "2".
        for (int i = 1; i < 5; i++) {
            types.getChildAt(i).findViewById(R.id.civ_status).performClick();
        }
        add.findViewById(R.id.tvRight).performClick();
        waitFor(add::isFinishing);
        JSONObject added = (JSONObject) server.store().list("platPackages").get(server.store().list("platPackages").size() - 1);
        assertEquals("2", added.getString("packType"));
        assertEquals("[{\"count\":\"10\",\"type\":\"2\"}]", added.getJSONArray("typeList").toJSONString());

        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        ListView rows = list.findViewById(R.id.list);
        // Once the add screen's result arrives the list reloads to five rows.
        waitFor(() -> rows.getAdapter().getCount() == 5);
        list.findViewById(R.id.tvRight).performClick();
        // With the active limit reached, the add button only shows the disabled toast.
        assertEquals(app.getString(R.string.plat_pkg_add_disabled), ShadowToast.getTextOfLatestToast());
    }
}
