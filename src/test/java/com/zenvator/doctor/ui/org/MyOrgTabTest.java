/*
 * Exercises the my-organisations tab of HomeActivity and the screens reached from it. These are an
 * org's home page with its tiles for patients, special services, discharged patients and visit
 * patients, plus the org list opened from the patients page. Each test logs in and runs LoginTask
 * first. It then either opens HomeActivity or starts a screen from the same intent the app would
 * build. The static helpers check a captured intent's target before starting it, click rows
 * through the adapter, and read row text.
 */
package com.zenvator.doctor.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;
import app.userconfig.UserConfig;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.SpecialService;
import com.zenvator.doctor.ui.consult.PatientDetailsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrgTabTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        // Logs in, then runs LoginTask as the app does after login, before any screen is opened.
        login("123456");
        run(new LoginTask(app));
    }

    /** Opens HomeActivity on its my-organisations tab, as the bottom tab's tap does. */
    static View orgTab(HomeActivity home) {
        ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the main looper through 500 ms of queued and delayed work, so the tab's fragment is
        // attached and its view exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks the intent's target before building, so the test runs the screen the app actually
        // chose to start.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(AdapterView<?> list, int position) {
        // Clicks through the adapter with a freshly built row view and the position as id, so rows
        // that are not laid out can be clicked. Positions include header rows, so on the tab's
        // list, position 1 is the first org.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the tile of org1's home page, started as the tab starts it; returns the screen it opens. */
    private <T extends Activity> T tile(int position, Class<T> type) {
        Intent intent = new Intent(app, OrgDetailActivity.class).putExtra("orgId", "org1").putExtra("name", "一联体");
        OrgDetailActivity detail = start(OrgDetailActivity.class, intent);
        click((GridView) detail.findViewById(R.id.gv_org_function), position);
        // Every tile must forward org1's id to the screen it starts.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("org1", next.getStringExtra("orgId"));
        return start(type, next);
    }

    private static ListView listOf(Activity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list);
        // Waits for exactly rows entries, so a list that loads more or fewer never satisfies the
        // wait.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static String name(ListView list, int position) {
        // Reads the patient name from a new row view built by the adapter, not from the view on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_patient_name)).getText().toString();
    }

    @Test
    public void theTabListsMyOrgsAndOnlyAnOpenOneOpensItsHomePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        View page = orgTab(home);
        ListView list = page.findViewById(R.id.list);
        // Position 0 is the header with the friends row.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("二联体", ((TextView) row.findViewById(R.id.tv_my_org_content)).getText().toString());
        // Home asks for its permissions first.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // Tapping 二联体 must start nothing. The null check proves this only because the loop above
        // emptied the queue of started intents.
        click(list, 2);
        assertNull(shadowOf(home).getNextStartedActivity());

        click(list, 1);
        OrgDetailActivity detail = start(OrgDetailActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("一联体", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        GridView tiles = detail.findViewById(R.id.gv_org_function);
        // Org1's home page has 9 tiles. The last, at index 8, is the visit tile that the visit
        // tests reach through tile(8, ...).
        assertEquals(9, tiles.getAdapter().getCount());
        View last = tiles.getAdapter().getView(8, null, tiles);
        assertEquals(app.getString(R.string.msg_visit), ((TextView) last.findViewById(R.id.function_title)).getText().toString());
        click(tiles, 8);
        assertEquals("org1", shadowOf(detail).getNextStartedActivity().getStringExtra("orgId"));
    }

    @Test
    public void orgPatientsTileListsThePatientsFollowedInTheOrgAndOpensOne() throws Exception {
        // Tile 0 opens the org's patients, listing 赵病人 first, so clicking row 1 must pass p2002 in
        // the patient extra.
        OrgPatientsActivity activity = tile(0, OrgPatientsActivity.class);
        ListView list = listOf(activity, 2);
        assertEquals("赵病人", name(list, 0));
        click(list, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p2002", ((PatientInfo) details.getSerializableExtra("patient")).getPatientId());
    }

    @Test
    public void dischargedPatientsTileListsTheOrgsDischargedPatients() throws Exception {
        // Tile 2 opens the discharged patients screen, titled with msg_fzhz, whose row 0 is 赵病人.
        DischargedPatientsActivity activity = tile(2, DischargedPatientsActivity.class);
        ListView list = listOf(activity, 2);
        assertEquals(app.getString(R.string.msg_fzhz), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        click(list, 0);
        PatientInfo patient = (PatientInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("patient");
        assertEquals("赵病人", patient.getPatientName());
    }

    @Test
    public void visitPatientsTileListsNewestFirstAndOpensOne() throws Exception {
        // Newest first: 钱病人 tops the visit list, and the click on row 0 passes p2002.
        VisitPatientsActivity activity = tile(8, VisitPatientsActivity.class);
        ListView list = listOf(activity, 2);
        assertEquals("钱病人", name(list, 0));
        click(list, 0);
        assertEquals("p2002", ((PatientInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("patient")).getPatientId());
    }

    @Test
    public void specialServicesTileListsServicesWithPricesAndEachOneItsBuyers() throws Exception {
        // Tile 1 opens the special services. The single service shows its price with two decimals
        // after ¥ and a nested list of 2 price rows.
        SpecialServicesActivity services = tile(1, SpecialServicesActivity.class);
        ListView list = listOf(services, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("出院随访", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("¥99.00", ((TextView) row.findViewById(R.id.tv_service_price)).getText().toString());
        assertEquals(2, ((ListView) row.findViewById(R.id.lv_price_list)).getAdapter().getCount());

        click(list, 0);
        // Tapping the service starts the list of its buyers, two here, each showing its expiry
        // date block.
        SpecialServicePatientsActivity buyers = start(SpecialServicePatientsActivity.class, shadowOf(services).getNextStartedActivity());
        ListView patients = listOf(buyers, 2);
        View buyer = patients.getAdapter().getView(0, null, patients);
        assertEquals(View.VISIBLE, buyer.findViewById(R.id.ll_expiry_date_layout).getVisibility());
        buyers.findViewById(R.id.tvRight).performClick();
        Intent page = shadowOf(buyers).getNextStartedActivity();
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        // The service id ss1 goes into the page URL as packageId, after the configured ip_port
        // prefix.
        assertEquals(config.getUserValue("ip_port") + "yibao-h5/serviceDetail/?orgId=org1&packageId=ss1", page.getStringExtra("url"));
    }

    @Test
    public void visitPatientsPageOnFromTheLastRowsVisitTimeUntilAShortPage() throws Exception {
        // Adds 22 visits for p2003 in org1, one per day, with the day in the two-digit field.
        // Together with the 2 visits already there, the list holds 24 in all.
        for (int day = 1; day <= 22; day++) {
            server.store().list("dischargedPatients").add(new JSONObject().fluentPut("orgId", "org1").fluentPut("patientId", "p2003")
                    .fluentPut("opTime", String.format("202601%02d080000000", day)));
        }
        VisitPatientsActivity activity = tile(8, VisitPatientsActivity.class);
        // The first load brings 20 rows.
        ListView list = listOf(activity, 20);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // A pull up loads the remaining 4 rows, fewer than a full page of 20, which ends paging.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> list.getAdapter().getCount() == 24);
        // Newest first, so position 23 holds the oldest added visit, the one with day 01.
        assertEquals("20260101080000000", ((PatientInfo) list.getItemAtPosition(23)).getOpTime());
        // The short page ended loading, so a further pull up does not start.
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void visitPatientsPullUpAfterAFailedFirstLoadLeavesTheEmptyList() throws Exception {
        // With the server stopped, the first load fails, which the test sees as exactly one toast.
        server.stop();
        VisitPatientsActivity activity = start(VisitPatientsActivity.class, new Intent(app, VisitPatientsActivity.class).putExtra("orgId", "org1"));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // A pull up still starts on the failed, empty list and must leave it at 0 rows.
        assertTrue(refresh.autoLoadMore());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        // The pull up has ended, so a pull down can start.
        assertTrue(refresh.autoRefresh());
    }

    @Test
    public void aServiceBuyersPushReloadsTheListAndAServiceTakenOffClosesIt() throws Exception {
        // As SpecialServicesActivity starts it for org1's service ss1.
        SpecialService service = new SpecialService();
        service.setServiceId("ss1");
        Intent intent = new Intent(app, SpecialServicePatientsActivity.class).putExtra("orgId", "org1").putExtra("specialService", service);
        SpecialServicePatientsActivity activity = start(SpecialServicePatientsActivity.class, intent);
        ListView list = listOf(activity, 2);
        // A third buyer for ss1 is added to the store only after the first load, so only a reload
        // can show it.
        server.store().list("specialServicePatients").add(new JSONObject().fluentPut("orgId", "org1").fluentPut("serviceId", "ss1")
                .fluentPut("patientId", "p2002").fluentPut("startTime", "20260301000000000").fluentPut("endTime", "20260331000000000"));
        // The push broadcast with action 21 must reload the buyer list from 2 rows to 3.
        app.sendBroadcast(new Intent(UserConfig.getPushAction(21)));
        waitFor(() -> list.getAdapter().getCount() == 3);

        // With ss1 removed from the services, the next push makes the screen close with a toast.
        server.store().list("specialServices").removeIf(s -> "ss1".equals(((JSONObject) s).getString("serviceId")));
        app.sendBroadcast(new Intent(UserConfig.getPushAction(21)));
        waitFor(activity::isFinishing);
        assertEquals("该服务已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrgListFromThePatientsPageOpensTheOrgsPatientsUnderItsName() throws Exception {
        // As the last row of the my-patients page starts it outside select mode.
        MyOrgListActivity orgs = start(MyOrgListActivity.class, new Intent(app, MyOrgListActivity.class));
        ListView list = listOf(orgs, 2);
        // The first org's row shows 2 in tv_org_count.
        assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_org_count)).getText().toString());
        click(list, 1);
        // Row 1 is 二联体, whose patients screen takes the org's name as its title and lists one
        // patient.
        OrgPatientsActivity patients = start(OrgPatientsActivity.class, shadowOf(orgs).getNextStartedActivity());
        assertEquals("二联体", ((TextView) patients.findViewById(R.id.tvTitle)).getText().toString());
        ListView rows = listOf(patients, 1);
        click(rows, 0);
        // Outside select mode, a patient tap opens the patient details instead of finishing with a
        // result.
        assertFalse(patients.isFinishing());
        assertEquals(PatientDetailsActivity.class.getName(), shadowOf(patients).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOrgsTheTabShowsTheFriendsRowAboveTheEmptyHint() throws Exception {
        // Removes d1001 from every org's members, so the tab loads no orgs.
        for (Object org : server.store().list("orgs")) {
            ((JSONObject) org).getJSONArray("members").remove("d1001");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        View page = orgTab(home);
        View friends = page.findViewById(R.id.ll_friend_item);
        waitFor(() -> friends.isShown());
        ListView list = page.findViewById(R.id.list);
        // Only the friends header remains in the adapter, and the empty layout shows below it.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
    }
}
