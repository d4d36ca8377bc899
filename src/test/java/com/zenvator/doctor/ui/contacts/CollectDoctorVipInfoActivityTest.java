/*
 * Checks that the VIP-package screen fills in a doctor's details and lists his packages from the
 * test server's reply when it is opened with a doctor_bean that carries only an id.
 */
package com.zenvator.doctor.ui.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ServerTest;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectDoctorVipInfoActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    @Test
    public void aDoctorsVipPackagesShow() throws Exception {
        // Only the id is set, so the name and rating asserted below must come from the server's
        // reply and not from the extra.
        DoctorProfile doctor = new DoctorProfile();
        doctor.setId("d1002");
        Intent intent = new Intent(app, CollectDoctorVipInfoActivity.class).putExtra("doctor_bean", doctor);
        CollectDoctorVipInfoActivity activity = Robolectric.buildActivity(CollectDoctorVipInfoActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The reply arrives asynchronously, so the test polls until the adapter has a row before
        // it asserts on the header fields or the rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("李医生", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.pb_good)).getProgress());

        // Row 0 is built straight from the adapter with no recycled view, so its fields hold
        // exactly what the adapter binds.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("年度VIP", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("899.00元", ((TextView) row.findViewById(R.id.tv_service_price)).getText().toString());
        ViewGroup services = row.findViewById(R.id.ll_vip_service_info);
        // Only visible children are counted, so any hidden entries in the service block stay out
        // of the total of two.
        int shown = 0;
        for (int i = 0; i < services.getChildCount(); i++) {
            shown += services.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, shown);
    }
}
