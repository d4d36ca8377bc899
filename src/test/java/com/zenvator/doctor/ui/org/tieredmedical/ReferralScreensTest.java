/*
 * Drives the referral screens under Robolectric against the test server that ServerTest provides.
 * Each test checks what a screen shows, and also what it records in the server's store or hands
 * back in its result intent. Each screen is built straight from the intent its caller would send.
 * Asynchronous loads are awaited with waitFor, and results are read through the activity shadows.
 * The org-picking test chains two screens: it takes the intent the first one starts, builds the
 * second from it, and feeds the second's result back through receiveResult.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.doctor.model.ReferralBooking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralScreensTest extends ServerTest {

    /**
     * Runs before every test, so each screen opens with a logged-in session.
     */
    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent, so its
     * views exist and any load begun in those callbacks has started once this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds the row from the adapter rather than using an on-screen child, so it works before
     * layout. The position is passed as both position and id, so listeners reading either get the
     * same row.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void refusingAReferralNeedsAReasonAndIsRecorded() throws Exception {
        // As TieredMedicalDetailActivity starts it for a referral into the doctor's org.
        Intent intent = new Intent(app, RefuseTieredMedicalActivity.class).putExtra("refId", "ref1").putExtra("patientId", "p2002");
        RefuseTieredMedicalActivity activity = start(RefuseTieredMedicalActivity.class, intent);
        // First tap while the reason field is still empty: the screen must only warn and stay
        // open.
        activity.findViewById(R.id.tvRight).performClick();
        assertEquals(app.getString(R.string.tiered_medical_detail_refuse_reason_input), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_text)).setText("本院床位已满");
        activity.findViewById(R.id.tvRight).performClick();
        // Recording the refusal goes through the server, so the test polls until the screen
        // finishes instead of checking right after the tap.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Read straight from the server's store, which proves the refusal was sent and not only
        // shown.
        JSONObject ref = server.store().find("referrals", "refId", "ref1");
        assertEquals("2", ref.getString("status"));
        assertEquals("本院床位已满", ref.getString("refuseDesc"));
    }

    @Test
    public void stateHistoryListsEachStatusWithTheReason() throws Exception {
        ReferralBooking model = new ReferralBooking();
        model.setRefId("ref1");
        Intent intent = new Intent(app, TieredMedicalStateActivity.class).putExtra("model", model);
        // Appends a refused entry to the stored status history before the screen starts, so the
        // loaded list holds the stored pending entry plus this one, two rows in all.
        server.store().find("referrals", "refId", "ref1").getJSONArray("statusList")
                .add(new JSONObject().fluentPut("curDesc", "已拒绝").fluentPut("curTime", "20260306080000000").fluentPut("refuseDesc", "床位已满"));
        TieredMedicalStateActivity activity = start(TieredMedicalStateActivity.class, intent);
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("待接诊", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        // A status with no refuseDesc hides its reason line rather than showing it empty.
        assertEquals(View.GONE, first.findViewById(R.id.tv_desc).getVisibility());
        View refused = list.getAdapter().getView(1, null, list);
        // The reason goes through a format string resource, not out as the raw value.
        assertEquals(app.getString(R.string.yb_refuse_reason_colon_param, "床位已满"),
                ((TextView) refused.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void choosingTheReferringOrgThenTheReceivingOrgHandsBothBack() throws Exception {
        // As AddTieredMedicalActivity starts it.
        SelectRefOrgActivity refOrgs = start(SelectRefOrgActivity.class, new Intent(app, SelectRefOrgActivity.class));
        ExpandableListView groups = refOrgs.findViewById(R.id.elv_main);
        // The groups load asynchronously, so the adapter can still be null when the wait begins.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2);
        // Group 0 opens expanded, which is what makes flat position 1 its first child.
        assertTrue(groups.isGroupExpanded(0));
        // Flat position 1: the first platform of the first org.
        groups.performItemClick(groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups), 1, 0);
        // Picking a platform does not end this screen; it starts the receiving-org picker with the
        // chosen org and platform as extras.
        Intent recIntent = shadowOf(refOrgs).getNextStartedActivity();
        assertEquals("org1", recIntent.getStringExtra("orgId"));
        assertEquals("plat1", recIntent.getStringExtra("platId"));

        // Built from the very intent the first screen started, so it gets exactly the extras that
        // screen sent.
        SelectRecOrgActivity recOrgs = start(SelectRecOrgActivity.class, recIntent);
        ListView list = recOrgs.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Only org2 is offered; the referring org1 is not among the receivers.
        assertEquals("org2", ((OrgInfo) list.getItemAtPosition(0)).getId());
        click(list, 0);
        Intent picked = shadowOf(recOrgs).getResultIntent();
        // Hands the picker's result back to the first screen as the answer to the request made
        // with recIntent.
        shadowOf(refOrgs).receiveResult(recIntent, Activity.RESULT_OK, picked);
        // The first screen finishes with one intent that merges its own choice (org, short name,
        // platform) with the receiving org from the picker.
        Intent result = shadowOf(refOrgs).getResultIntent();
        assertTrue(refOrgs.isFinishing());
        assertEquals("org1", result.getStringExtra("orgId"));
        assertEquals("一联体", result.getStringExtra("orgShortName"));
        assertEquals("plat1", result.getStringExtra("platId"));
        assertEquals("org2", result.getStringExtra("recOrgId"));
        assertEquals("二联体", result.getStringExtra("recOrgName"));
    }

    @Test
    public void searchingReceivingOrgsNeedsAKeyword() throws Exception {
        Intent intent = new Intent(app, SearchTieredMedicalRecOrgActivity.class).putExtra("orgId", "org2").putExtra("platId", "plat1");
        SearchTieredMedicalRecOrgActivity activity = start(SearchTieredMedicalRecOrgActivity.class, intent);
        EditText search = activity.findViewById(R.id.et_search);
        // An empty keyword is answered with the search hint as a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.yb_search_hint), ShadowToast.getTextOfLatestToast());

        ListView list = activity.findViewById(R.id.list);
        search.setText("一");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Matches come back asynchronously; the one-character keyword matches only org1 here.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("org1", ((OrgInfo) list.getItemAtPosition(0)).getId());
        click(list, 0);
        Intent result = shadowOf(activity).getResultIntent();
        // The platform id the screen was started with is handed back unchanged, next to the chosen
        // org.
        assertEquals("org1", result.getStringExtra("recOrgId"));
        assertEquals("plat1", result.getStringExtra("platId"));
    }

    @Test
    public void receivingRoomIsPickedOrTyped() throws Exception {
        // The receiving org is normally not the doctor's own.
        server.store().find("orgs", "orgId", "org2").getJSONArray("members").remove("d1001");
        // An empty room extra means no room is preselected, so done starts disabled.
        Intent intent = new Intent(app, SelectRecRoomActivity.class).putExtra("orgId", "org2").putExtra("room", "");
        SelectRecRoomActivity activity = start(SelectRecRoomActivity.class, intent);
        TextView done = activity.findViewById(R.id.tvRight);
        assertFalse(done.isEnabled());
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicking a room copies its name into the editable field, which can then be overwritten
        // with free text.
        click(list, 0);
        EditText name = activity.findViewById(R.id.et_room_name);
        assertEquals(((app.core.model.RoomInfo) list.getItemAtPosition(0)).getRoomOrgName(), name.getText().toString());
        name.setText("全科门诊");
        // Once the field holds a name, done is enabled.
        assertTrue(done.isEnabled());
        done.performClick();
        // The typed name is what comes back, not the picked room's.
        assertEquals("全科门诊", shadowOf(activity).getResultIntent().getStringExtra("roomName"));
    }
}
