/*
 * Tests of the practice-organisation list: it lists a doctor's organisations and changes the first
 * one through province, city, hospital and room pickers. They also cover the cases where the swipe
 * menu opens nothing. Rows are driven with raw touch events, because the edit action is a menu
 * revealed by swiping a row to the left. Results of the child screens are delivered by hand with
 * receiveResult, in the order those screens would finish. Submitting a change writes a
 * practiceReview into the doctor record of the test server's store. After that, the list reloads
 * with a header and the swipe menu starts no editor.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.http.model.AreaInfo;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeOrgActivityTest extends CenterScreenTest {

    private static void touch(ListView list, int action, float x, float y) {
        // The down time and the event time are both set to the current uptime, with meta state 0.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Swipes the first row to the left and taps the right edge, where its menu shows. */
    private static void swipeFirstRowAndTapItsMenu(ListView list) {
        // getChildAt counts header views too, so adding the header count lands on the first data
        // row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        // Touches land at the row's vertical middle, two pixels in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 2;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        // A 300-pixel drag to the left reveals the row's menu; the following down and up at the
        // right edge then tap where that menu sits.
        touch(list, MotionEvent.ACTION_MOVE, right - 300, y);
        touch(list, MotionEvent.ACTION_UP, right - 300, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins the row's first and second level names with a space, so one string such as "第一医院
        // 内科" covers both levels.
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
        // The seeded doctor d1001 has two organisations, so the count of 2 marks the load as done.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("第一医院 内科", rowText(list, 0));
        assertEquals("第二医院 儿科", rowText(list, 1));

        swipeFirstRowAndTapItsMenu(list);
        Activity first = next(orgs);
        // Province and city are both taken at position 0; the city click starts the hospital
        // screen, which next returns.
        click(first.findViewById(R.id.lv_province), 0);
        click(first.findViewById(R.id.lv_city), 0);
        Activity hospitals = next(first);
        ListView hospitalList = hospitals.findViewById(R.id.lv_hospital);
        waitFor(() -> hospitalList.getAdapter().getCount() > 0);
        click(hospitalList, 0);
        ListView rooms = hospitals.findViewById(R.id.lv_room);
        waitFor(() -> rooms.getAdapter().getCount() == 2);
        click(rooms, 1);
        // Robolectric does not route activity results on its own, so the hospital screen's result
        // is fed back to the editor by hand.
        shadowOf(first).receiveResult(hospitals.getIntent(), Activity.RESULT_OK, shadowOf(hospitals).getResultIntent());
        // Room position 1 is the second room; it shows as the second-level name here and is sent
        // as roomId 2 below.
        assertEquals("外科", ((TextView) first.findViewById(R.id.tvSecLevelName)).getText().toString());

        first.findViewById(R.id.tvRight).performClick();
        shownDialog().findViewById(R.id.b_positive).performClick();
        waitFor(first::isFinishing);
        JSONObject review = server.store().find("doctors", "uid", "d1001").getJSONObject("practiceReview");
        // The review must carry the ids of the items picked at positions 0, 0, 0 and 1: p1, c1, h1
        // and room 2.
        assertEquals("p1 c1 h1 2", review.getString("provinceId") + " " + review.getString("cityId") + " "
                + review.getString("hospitalId") + " " + review.getString("roomId"));

        shadowOf(orgs).receiveResult(first.getIntent(), Activity.RESULT_OK, null);
        // Once the editor's result arrives the list reloads; three children are the one review
        // header plus the two rows.
        waitFor(() -> list.getHeaderViewsCount() == 1 && list.getChildCount() == 3);
        swipeFirstRowAndTapItsMenu(list);
        // With a review pending, swiping and tapping the menu must start no activity.
        assertNull(shadowOf(orgs).getNextStartedActivity());
    }

    @Test
    public void anotherDoctorsOrgsAreViewOnly() throws Exception {
        // Opening the list for a doctorId other than d1001 puts it in view-only mode.
        Intent intent = new Intent(app, PracticeOrgActivity.class).putExtra("doctorId", "d1002");
        Activity orgs = Robolectric.buildActivity(PracticeOrgActivity.class, intent).setup().get();
        ListView list = orgs.findViewById(R.id.lv_practice_org);
        // the in-review header stands until the answer comes
        waitFor(() -> list.getHeaderViewsCount() == 0 && list.getAdapter().getCount() == 1);
        assertEquals("第一医院 外科", rowText(list, 0));
        swipeFirstRowAndTapItsMenu(list);
        // The other doctor's row can be swiped, but tapping the menu must start nothing.
        assertNull(shadowOf(orgs).getNextStartedActivity());
    }

    /**
     * Builds one of the AreaInfo values that the hospital and room pickers hand back in their
     * result.
     */
    private static AreaInfo area(String id, String name) {
        AreaInfo area = new AreaInfo();
        area.setAreaId(id);
        area.setAreaName(name);
        return area;
    }

    @Test
    public void anUnchangedFirstPracticeSendsNothingAndDeletedPracticeInfoClosesTheList() throws Exception {
        copyLocalDatabase();
        // With no doctorId extra, the list shows the same two rows as d1001's.
        Activity orgs = Robolectric.buildActivity(PracticeOrgActivity.class, new Intent(app, PracticeOrgActivity.class)).setup().get();
        ListView list = orgs.findViewById(R.id.lv_practice_org);
        waitFor(() -> list.getAdapter().getCount() == 2);
        swipeFirstRowAndTapItsMenu(list);
        Activity nothingPicked = next(orgs);
        nothingPicked.findViewById(R.id.tvRight).performClick();
        // Saving with nothing picked still returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(nothingPicked).getResultCode());

        swipeFirstRowAndTapItsMenu(list);
        Activity samePicked = next(orgs);
        // These picks repeat the first organisation's current values: p1, c1, h1 and room 1.
        Intent picks = new Intent().putExtra("province", area("p1", "北京市")).putExtra("city", area("c1", "东城区"))
                .putExtra("hospital", area("h1", "第一医院")).putExtra("room", area("1", "内科"));
        click(samePicked.findViewById(R.id.lv_province), 0);
        click(samePicked.findViewById(R.id.lv_city), 0);
        // the hospital and room pickers' answer (their chain is tested above)
        shadowOf(samePicked).receiveResult(shadowOf(samePicked).getNextStartedActivity(), Activity.RESULT_OK, picks);
        samePicked.findViewById(R.id.tvRight).performClick();
        assertTrue(samePicked.isFinishing());
        // An unchanged pick finishes with RESULT_CANCELED and writes no practiceReview to the
        // store.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(samePicked).getResultCode());
        assertNull(server.store().find("doctors", "uid", "d1001").get("practiceReview"));

        // A status broadcast closes the list only when its type list holds 2: "1,3" leaves it
        // open, while "1,2" closes it.
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.profile.status.change").putExtra("status", "2").putExtra("type", "1,3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(orgs.isFinishing());
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.profile.status.change").putExtra("status", "2").putExtra("type", "1,2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(orgs.isFinishing());
    }
}
