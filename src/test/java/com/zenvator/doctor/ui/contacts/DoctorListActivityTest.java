/*
 * Checks how DoctorListActivity pages its rows depending on the extras it is opened with. open
 * retargets the given intent at DoctorListActivity, builds the screen and waits until the adapter
 * holds exactly the expected count. Opened for an ICD, the list loads twenty rows at first and
 * more on demand. Opened for a hospital room, it gets every doctor in one reply and offers no
 * load-more.
 */
package com.zenvator.doctor.ui.contacts;

import static com.zenvator.doctor.ui.contacts.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.DoctorProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The doctor list's paging (its callers' taps are tested with the find-doctor screens). */
@RunWith(RobolectricTestRunner.class)
public class DoctorListActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        run(new LoginTask(app));
    }

    private DoctorListActivity open(Intent intent, int rows) throws Exception {
        // setClass retargets the caller's intent, so each test supplies only the extras that a
        // real caller would put.
        DoctorListActivity doctors = Robolectric.buildActivity(DoctorListActivity.class,
                intent.setClass(app, DoctorListActivity.class)).setup().get();
        ListView list = doctors.findViewById(R.id.list);
        // Waiting for an exact count also checks the page size.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return doctors;
    }

    @Test
    public void anIcdsDoctorsComeTwentyAPageAHospitalRoomsAllAtOnce() throws Exception {
        // 21 more paediatricians of the second hospital who treat hypertension, 22 with 张医生
        for (int i = 10; i <= 30; i++) {
            // The uids run from d2010 to d2030, and the 22 matches split into a first page of 20
            // and a second page of 2.
            server.store().list("doctors").add(new JSONObject().fluentPut("uid", "d20" + i).fluentPut("name", "医生" + i)
                    .fluentPut("status", "2").fluentPut("imid", "imd20" + i).fluentPut("hospitalId", "h2").fluentPut("roomId", "3").fluentPut("titleId", "t1"));
            server.store().list("doctorExperts").add(new JSONObject().fluentPut("doctorId", "d20" + i).fluentPut("icdId", "i1").fluentPut("icdName", "高血压"));
        }
        // As AddDoctorActivity's ICD tab opens it, the patient passed on.
        DoctorListActivity icd = open(new Intent().putExtra("from", "icd").putExtra("title", "高血压").putExtra("icdId", "i1")
                .putExtra("patientId", "p2001"), 20);
        SmartRefreshLayout refresh = icd.findViewById(R.id.refreshLayout);
        ListView list = icd.findViewById(R.id.list);
        // The first autoLoadMore starts the second page; once all 22 rows are in, it returns false
        // because no page is left.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> list.getAdapter().getCount() == 22);
        assertFalse(refresh.autoLoadMore());

        // Position 21 is the last row, which is the second page's final doctor, uid d2030.
        list.performItemClick(row(list, 21), 21, 21);
        Intent profile = Screens.next(icd, DoctorInfoActivity.class).getIntent();
        assertEquals("医生30", ((DoctorProfile) profile.getSerializableExtra("doctor_bean")).getName());
        assertEquals("p2001", profile.getStringExtra("patientId"));
        // The extra is read with a default of true, so the test fails unless the list puts false
        // explicitly.
        assertFalse(profile.getBooleanExtra("needRecommend", true));

        // As HosAndRoomSelectActivity opens it for a room: the server sends them all.
        DoctorListActivity room = open(new Intent().putExtra("from", "SearchRoomFragment").putExtra("title", "儿科")
                .putExtra("id", "3").putExtra("hosid", "h2"), 22);
        // All 22 doctors arrive in the first reply, so no load-more is started.
        assertFalse(((SmartRefreshLayout) room.findViewById(R.id.refreshLayout)).autoLoadMore());
    }
}
