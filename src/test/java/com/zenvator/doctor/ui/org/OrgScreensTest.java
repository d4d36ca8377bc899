/*
 * Covers two org screens, each started directly with the extras its tile passes. The first is an
 * org's notice list, with its detail page link and its reload on a notice push. The second is the
 * service package list, with prices, validity and per-service rows. Each test only logs in and
 * sets up the message store by hand, without running LoginTask.
 */
package com.zenvator.doctor.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;
import app.userconfig.UserConfig;

import com.alibaba.fastjson.JSONObject;

import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrgScreensTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        // What LoginTask does after login: the message store keys messages by the user.
        MessageManager.getInstance().init(app);
    }

    @Test
    public void orgNoticesListNewestFirstAndOpenTheDetailPage() throws Exception {
        // As OrgDetailActivity's notice tile starts it.
        Intent intent = new Intent(app, OrgNoticeActivity.class).putExtra("orgId", "org1");
        OrgNoticeActivity activity = Robolectric.buildActivity(OrgNoticeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Four entries: the hidden header plus org1's three notices.
        waitFor(() -> list.getAdapter().getCount() == 4);

        // Position 0 is the hidden header.
        View row = list.getAdapter().getView(1, null, list);
        // Newest first, so 医联体业务培训 at position 1 is the latest notice, n2.
        assertEquals("医联体业务培训", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Passes position 1 as both position and id, as a tap on that row would.
        list.performItemClick(row, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        // The detail page is a web page: the configured ip_port prefix, then the notice path with
        // orgId and noticeId.
        assertEquals(config.getUserValue("ip_port") + "yibao-h5/noticeDetail/?orgId=org1&noticeId=n2", page.getStringExtra("url"));
    }

    @Test
    public void servicePackagesShowPriceValidityAndServices() throws Exception {
        Intent intent = new Intent(app, OrgServicePkgListActivity.class).putExtra("orgId", "org1");
        OrgServicePkgListActivity activity = Robolectric.buildActivity(OrgServicePkgListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("慢病管理包", ((TextView) row.findViewById(R.id.tv_pkg_name)).getText().toString());
        // The package price shows two decimals after ¥, and validity shows as a number of days.
        assertEquals("¥199.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("有效期：90天", ((TextView) row.findViewById(R.id.tv_service_days)).getText().toString());
        ListView services = row.findViewById(R.id.lv_service_list);
        assertEquals(2, services.getAdapter().getCount());
        View service = services.getAdapter().getView(0, null, services);
        // Each service row shows its unit price with two decimals; the first row's count text
        // starts with 5.
        assertEquals("20.00元/次", ((TextView) service.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(((TextView) service.findViewById(R.id.tv_count)).getText().toString().startsWith("5"));
    }

    @Test
    public void aNoticePushReloadsOnlyTheOrgItNames() throws Exception {
        Intent intent = new Intent(app, OrgNoticeActivity.class).putExtra("orgId", "org1");
        OrgNoticeActivity activity = Robolectric.buildActivity(OrgNoticeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // n9 goes into the store after the first load, so only a reload can bring the count from 4
        // to 5.
        server.store().list("notices").add(new JSONObject().fluentPut("noticeId", "n9").fluentPut("orgId", "org1")
                .fluentPut("type", "3").fluentPut("noticeName", "新通知").fluentPut("createTime", "20260310080000000"));

        // A notice push naming org2 must not reload the org1 list.
        app.sendBroadcast(new Intent(UserConfig.getPushAction(25)).putExtra("orgId", "org2"));
        // Runs queued main-thread work, waits 300 ms, then runs it again, so that any reload the
        // push started can complete and show in the count before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
        // The push naming org1 does reload the list, bringing in n9.
        app.sendBroadcast(new Intent(UserConfig.getPushAction(25)).putExtra("orgId", "org1"));
        waitFor(() -> list.getAdapter().getCount() == 5);
    }
}
