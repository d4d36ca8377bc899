/*
 * Tests of three screens reached from the personal centre: special records, bookings and service
 * settings. The paging tests add twenty rows to the server store, so the first page fills at 20
 * and a load-more call brings the seeded rows after them. Row counts leave out header and footer
 * views. A tap on a row is checked by the screen it starts and the extras it passes. The service
 * tests edit price rows and switches, then read the saved doctorDetails back from the store.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.AppointmentInfo;
import com.zenvator.doctor.ui.center.serviceset.ServiceInfoActivity;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.bookmz.BookMzDetailActivity;
import com.zenvator.doctor.ui.msg.bookreg.BookRegDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsBookingsServicesTest extends CenterScreenTest {

    private static int rows(ListView list) {
        // Counts data rows only: the adapter count less headers and footers.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void specialRecordsArePagedAndOpenTheHealthRecord() throws Exception {
        // The createTime days run from 10 to 29 in 202605. All twenty rows belong to patient
        // p2002, so they can be told apart from the seeded record.
        for (int i = 10; i < 30; i++) {
            server.store().list("specialRecords").add(new JSONObject().fluentPut("id", "sr" + i).fluentPut("doctorId", "d1001")
                    .fluentPut("patientId", "p2002").fluentPut("createTime", "202605" + i + "080000000"));
        }
        Activity records = openRow(R.id.ll_tools);
        ListView list = records.findViewById(R.id.list);
        waitFor(() -> rows(list) == 20);
        ((SmartRefreshLayout) records.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> rows(list) == 21);
        assertEquals("赵病人", name(list, 20));

        // Row 20 is the seeded record; it opens the health record for p2001, not for the added
        // rows' p2002.
        click(list, 20);
        Activity record = next(records);
        assertEquals(HealthRecordHomeActivity.class, record.getClass());
        assertEquals("p2001", record.getIntent().getStringExtra("patientId"));
    }

    @Test
    public void bookingsArePagedAndOpenTheirDetail() throws Exception {
        for (int i = 10; i < 30; i++) {
            // faceTime "210001" plus the day puts these visits in January 2100, later than the
            // seed's, so they fill the first page.
            server.store().list("orgBooks").add(new JSONObject().fluentPut("id", "bk" + i).fluentPut("orgId", "org1").fluentPut("doctorId", "d1001")
                    .fluentPut("patientId", "p2003").fluentPut("apptType", 0).fluentPut("place", "第一医院").fluentPut("createTime", "20261201100000000")
                    .fluentPut("faceTime", "210001" + i + "090000000").fluentPut("isHour", "1").fluentPut("status", "1").fluentPut("takeStatus", 0));
        }
        Activity books = openRow(R.id.ll_book);
        ListView list = books.findViewById(R.id.list);
        waitFor(() -> rows(list) == 20);
        ((SmartRefreshLayout) books.findViewById(R.id.refreshLayout)).autoLoadMore();
        // the seed's three bookings of d1001 follow, latest visit first: b1 (registration), b4, b5
        waitFor(() -> rows(list) == 23);

        // An added booking opens BookMzDetailActivity. Row 20, the seed's b1, opens the
        // registration detail with that booking as its model extra.
        click(list, 0);
        assertEquals(BookMzDetailActivity.class, next(books).getClass());
        click(list, 20);
        Intent reg = shadowOf(books).getNextStartedActivity();
        assertEquals(BookRegDetailActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("b1", ((AppointmentInfo) reg.getSerializableExtra("model")).getId());
    }

    @Test
    public void servicePricesAndSwitchesSavedAndActivePackagesShown() throws Exception {
        Activity services = openRow(R.id.ll_service);
        ViewGroup rows = services.findViewById(R.id.ll_srv_list);
        EditText follow = rows.getChildAt(0).findViewById(R.id.et_price);
        // The first row's price field fills with "20.00" once the details have loaded; the
        // assertions wait on this.
        waitFor(() -> "20.00".equals(follow.getText().toString()));
        ViewGroup packs = services.findViewById(R.id.ll_pack_list);
        // Of the package rows, the first is hidden and the third is shown.
        assertEquals(View.GONE, packs.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, packs.getChildAt(2).getVisibility());

        // Row 3 is switched on at price 80 and row 1 is switched off. As the assertion reads, row
        // 3 maps to hz and row 1 to ly, while szStatus stays 1.
        rows.getChildAt(3).findViewById(R.id.civ_status).performClick();
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_price)).setText("80");
        rows.getChildAt(1).findViewById(R.id.civ_status).performClick();
        services.findViewById(R.id.tvRight).performClick();
        waitFor(services::isFinishing);
        JSONObject details = server.store().find("doctorDetails", "doctorId", "d1001");
        assertEquals("1 80 0 1", details.getString("hzStatus") + " " + details.getString("hzPrice") + " "
                + details.getString("lyStatus") + " " + details.getString("szStatus"));
    }

    @Test
    public void anEnabledServiceNeedsAPriceAndADoctorUnderReviewIsSentBack() throws Exception {
        ServiceInfoActivity services = start(ServiceInfoActivity.class);
        ViewGroup rows = services.findViewById(R.id.ll_srv_list);
        waitFor(() -> ((EditText) rows.getChildAt(0).findViewById(R.id.et_price)).length() > 0);
        rows.getChildAt(3).findViewById(R.id.civ_status).performClick();
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_price)).setText("");
        // An enabled row with an empty price is refused with a toast. Nothing is saved, so
        // hzStatus stays "0".
        services.findViewById(R.id.tvRight).performClick();
        assertEquals(app.getString(R.string.setting_set_price_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(services.isFinishing());
        assertEquals("0", server.store().find("doctorDetails", "doctorId", "d1001").getString("hzStatus"));

        // Status 8 is set both on the server record and in the local config before the screen is
        // opened again.
        server.store().find("doctors", "uid", "d1001").put("status", "8");
        config.saveString("userStatus", "8");
        ServiceInfoActivity again = start(ServiceInfoActivity.class);
        // Waits for a dialog that has a confirm button; confirming it closes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.b_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_positive).performClick();
        assertTrue(again.isFinishing());
    }
}
