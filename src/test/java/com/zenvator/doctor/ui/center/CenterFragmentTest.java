/*
 * Tests the centre tab's rows, one tap at a time. tap clicks a row and returns the intent the home
 * activity started, or null if it started none. The three tests check each row's target screen,
 * the gating of some rows for a doctor whose status is 8, and which rows still open when the
 * network is gone.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.article.ArticleMyActivity;
import com.zenvator.doctor.ui.center.recharge.RechargeActivity;
import com.zenvator.doctor.ui.center.serviceset.ServiceInfoActivity;
import com.zenvator.doctor.ui.presc.PrescListActivity;
import com.zenvator.ui.article.ArticleMyStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest extends CenterScreenTest {

    /**
     * ROWS and SCREENS are parallel: index i pairs a row with the activity it must start, and both
     * hold 15 entries, so a new row needs its screen added at the same index.
     */
    private static final int[] ROWS = {R.id.ivRight, R.id.ll_info, R.id.ll_tools, R.id.ll_collect, R.id.ll_book,
            R.id.ll_push_msg, R.id.ll_presc, R.id.ll_payment_history, R.id.ll_recharge, R.id.ll_zhibo, R.id.ll_template,
            R.id.ll_service, R.id.ll_schedule, R.id.ll_consult_time, R.id.ll_consult_switch};
    private static final Class<?>[] SCREENS = {SettingActivity.class, MyProfileActivity.class,
            SpecialMedicalRecordActivity.class, ArticleMyStoreActivity.class, MyBookHistoryActivity.class,
            MyPushActivity.class, PrescListActivity.class, PaymentHistoryActivity.class, RechargeActivity.class,
            ArticleMyActivity.class, TemplateSettingActivity.class, ServiceInfoActivity.class,
            DepartTimeSettingActivity.class, OnlineTimeSettingActivity.class, ConsultSwitchSettingActivity.class};

    private Intent tap(View page, int id) {
        page.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only the activity
        // its own click started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreenAndTheSettingsIconTheSettings() throws Exception {
        View page = centerTab();
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(SCREENS[i].getName(), tap(page, ROWS[i]).getComponent().getClassName());
        }
    }

    @Test
    public void gatedRowsOpenOnlyForACertifiedDoctor() throws Exception {
        // Status 8 is stored before the tab opens, so the tab loads the doctor as not yet
        // reviewed.
        server.store().find("doctors", "uid", "d1001").put("status", "8");
        View page = centerTab();
        for (int id : new int[] {R.id.ll_info, R.id.ll_recharge, R.id.ll_zhibo, R.id.ll_service}) {
            assertNull(tap(page, id));
            // Each gated row starts nothing and instead shows the not-reviewed dialog, while
            // ll_book still opens its screen.
            assertEquals(home.getString(R.string.no_auditing_note_dialog_content), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
        }
        assertEquals(MyBookHistoryActivity.class.getName(), tap(page, R.id.ll_book).getComponent().getClassName());
    }

    @Test
    public void offlineTheRowsAfterTheNetworkCheckOpenNothing() throws Exception {
        View page = centerTab();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.ll_info, R.id.ll_template, R.id.ll_schedule, R.id.ll_consult_time, R.id.ll_consult_switch}) {
            assertNull(tap(page, id));
        }
        // Only the latest toast is read, so this confirms that the offline message was shown, not
        // how many times.
        assertEquals(home.getString(R.string.yb_net_connect_failure_toast), ShadowToast.getTextOfLatestToast());
        // rows before the check open offline too
        assertEquals(MyPushActivity.class.getName(), tap(page, R.id.ll_push_msg).getComponent().getClassName());
    }
}
