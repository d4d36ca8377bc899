package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeOrgActivityTest extends CenterScreenTest {

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Swipes the first row to the left and taps the right edge, where its menu shows. */
    private static void swipeFirstRowAndTapItsMenu(ListView list) {
        View row = list.getChildAt(list.getHeaderViewsCount());
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 2;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 300, y);
        touch(list, MotionEvent.ACTION_UP, right - 300, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvOneLevelName)).getText() + " " + ((TextView) row.findViewById(R.id.tvSecLevelName)).getText();
    }

    @Test
    public void practiceOrgsListedAndTheFirstChangedByProvinceCityHospitalAndRoom() throws Exception {
        copyLocalDatabase();
        Activity profile = openRow(R.id.ll_info);
        waitFor(() -> ((TextView) profile.findViewById(R.id.tv_hospital)).length() > 0);
        profile.findViewById(R.id.ll_practice_org).performClick();
        Activity orgs = next(profile);
        ListView list = orgs.findViewById(R.id.lv_practice_org);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("第一医院 内科", rowText(list, 0));
        assertEquals("第二医院 儿科", rowText(list, 1));

        swipeFirstRowAndTapItsMenu(list);
        Activity first = next(orgs);
        click(first.findViewById(R.id.lv_province), 0);
        click(first.findViewById(R.id.lv_city), 0);
        Activity hospitals = next(first);
        ListView hospitalList = hospitals.findViewById(R.id.lv_hospital);
        waitFor(() -> hospitalList.getAdapter().getCount() > 0);
        click(hospitalList, 0);
        ListView rooms = hospitals.findViewById(R.id.lv_room);
        waitFor(() -> rooms.getAdapter().getCount() == 2);
        click(rooms, 1);
        shadowOf(first).receiveResult(hospitals.getIntent(), Activity.RESULT_OK, shadowOf(hospitals).getResultIntent());
        assertEquals("外科", ((TextView) first.findViewById(R.id.tvSecLevelName)).getText().toString());

        first.findViewById(R.id.tvRight).performClick();
        shownDialog().findViewById(R.id.b_positive).performClick();
        waitFor(first::isFinishing);
        JSONObject review = server.store().find("doctors", "uid", "d1001").getJSONObject("practiceReview");
        assertEquals("p1 c1 h1 2", review.getString("provinceId") + " " + review.getString("cityId") + " "
                + review.getString("hospitalId") + " " + review.getString("roomId"));

        shadowOf(orgs).receiveResult(first.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.getHeaderViewsCount() == 1 && list.getChildCount() == 3);
        swipeFirstRowAndTapItsMenu(list);
        assertNull(shadowOf(orgs).getNextStartedActivity());
    }

    @Test
    public void anotherDoctorsOrgsAreViewOnly() throws Exception {
        Intent intent = new Intent(app, PracticeOrgActivity.class).putExtra("doctorId", "d1002");
        Activity orgs = Robolectric.buildActivity(PracticeOrgActivity.class, intent).setup().get();
        ListView list = orgs.findViewById(R.id.lv_practice_org);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("第一医院 外科", rowText(list, 0));
        swipeFirstRowAndTapItsMenu(list);
        assertNull(shadowOf(orgs).getNextStartedActivity());
    }
}
