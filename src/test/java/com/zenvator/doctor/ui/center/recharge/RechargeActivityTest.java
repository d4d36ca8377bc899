/*
 * Robolectric tests of the recharge screen log in, open RechargeActivity with no extras and wait
 * until its pay-type list has loaded. A helper types the amount, picks a pay type by its shown
 * title and taps next. The tests then check the toasts, the orders in the server store and the
 * balance. One test follows the bank web payment into CMBPayActivity, feeds its web client the
 * page loads that end the payment, and hands that activity's result back to recharge.
 */
package com.zenvator.doctor.ui.center.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recharge, opened from the centre tab's recharge row (no extras). */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends ServerTest {

    /**
     * Both fields are set by open() before each test and shared by the helpers.
     */
    private RechargeActivity recharge;
    private ListView types;

    @Before
    public void open() throws Exception {
        login("123456");
        recharge = Robolectric.buildActivity(RechargeActivity.class, new Intent(app, RechargeActivity.class)).setup().get();
        types = recharge.findViewById(R.id.lv_type);
        // Pay types are picked by position, so nothing may run before the list has rows.
        waitFor(() -> types.getAdapter().getCount() > 0);
    }

    /**
     * Builds each row's view to read its title, giving the titles in list order.
     */
    private List<String> typeNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            names.add(((TextView) types.getAdapter().getView(i, null, types).findViewById(R.id.tvPayTitle)).getText().toString());
        }
        return names;
    }

    /** Types the amount, picks the pay type (by name, or none) and taps next. */
    private void recharge(String amount, String payName) {
        ((EditText) recharge.findViewById(R.id.et_amount)).setText(amount);
        // Null skips picking, so whatever pay type is already checked stays checked.
        if (payName != null) {
            int position = typeNames().indexOf(payName);
            // Passing the row view and its position drives the same item click a tap would.
            types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
        }
        recharge.findViewById(R.id.btn_next).performClick();
    }

    private JSONObject lastOrder() {
        // The newest order is the last one added to the store's list.
        return (JSONObject) server.store().list("orders").get(server.store().list("orders").size() - 1);
    }

    @Test
    public void aChannelPaymentStaysUnpaid() throws Exception {
        assertEquals(Arrays.asList("支付宝", "微信支付", "银联支付", "网银支付"), typeNames());
        // The order count before recharging, so exactly one new order can be checked.
        int orders = server.store().list("orders").size();
        recharge("50", app.getString(R.string.yb_alipay));

        String cancelled = app.getString(R.string.yb_recharge_cancle);
        // The channel payment does not complete here, so recharge reports it as cancelled: one new
        // order stays unpaid and the balance stays at 100.00.
        waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders + 1, server.store().list("orders").size());
        assertEquals("unpaid", lastOrder().getString("status"));
        assertEquals("100.00", server.store().user("d1001").getString("balance"));
    }

    @Test
    public void theCmbPageHandsItsResultBack() throws Exception {
        recharge("50", app.getString(R.string.yb_netpay));
        // The net bank type starts CMBPayActivity for a result, and the test waits until that
        // start is recorded.
        waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        Intent toCmb = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertEquals(CMBPayActivity.class.getName(), toCmb.getComponent().getClassName());

        // Built from the intent recharge sent, so it loads a page under the server's base URL.
        CMBPayActivity cmb = Robolectric.buildActivity(CMBPayActivity.class, toCmb).setup().get();
        WebView web = cmb.findViewById(R.id.wb_main);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl()));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A resource ending in the pay-OK marker loads first, and then the close page is
        // requested; after both, the activity is finishing.
        client.onLoadResource(web, "https://cmb.example/netpay/MB_EUserP_PayOK");
        client.shouldOverrideUrlLoading(web, "https://cmb.example/netpay/closeNetPayPage");
        assertEquals(true, cmb.isFinishing());

        // Its result code and intent go back to recharge under the same request intent, and
        // recharge shows the success toast.
        shadowOf(recharge).receiveResult(toCmb, shadowOf(cmb).getResultCode(), shadowOf(cmb).getResultIntent());
        assertEquals(app.getString(R.string.yb_recharge_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountAndPayTypeAreChecked() {
        // An empty amount, 100000 and a missing pay type each get their own toast, checked in that
        // order.
        recharge("", app.getString(R.string.yb_alipay));
        assertEquals(app.getString(R.string.yb_recharge_amount_isnull), ShadowToast.getTextOfLatestToast());
        recharge("100000", app.getString(R.string.yb_alipay));
        assertEquals(app.getString(R.string.yb_recharge_money_oversize), ShadowToast.getTextOfLatestToast());
        // The earlier calls left alipay checked, so choices are cleared before the call without a
        // pay type.
        types.clearChoices();
        recharge("50", null);
        assertEquals(app.getString(R.string.yb_recharge_chose_paytype), ShadowToast.getTextOfLatestToast());
    }
}
