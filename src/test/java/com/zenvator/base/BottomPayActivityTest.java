package com.zenvator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;
import app.core.model.PayTypeInfo;
import app.pay.PayOrderRequest;

import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's pay sheet, opened as a caller of the library opens it, on the seeded order O1001 (30.00). */
@RunWith(RobolectricTestRunner.class)
public class BottomPayActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    private BottomPayActivity open(String orderId, String payType) {
        PayTypeInfo payBean = new PayTypeInfo();
        payBean.setPayType(payType);
        payBean.setTotalView("¥30.00");
        Intent intent = new Intent(app, BottomPayActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("id", orderId);
        intent.putExtra("payBean", payBean);
        // netPayClassName names the screen the sheet starts for bank web payment; LoadUrlActivity
        // fills that role here.
        intent.putExtra("netPayClassName", LoadUrlActivity.class.getName());
        return Robolectric.buildActivity(BottomPayActivity.class, intent).setup().get();
    }

    /** Opens the pay-type list (asked from the server) and returns the names shown. */
    private List<String> openList(BottomPayActivity activity) throws Exception {
        activity.findViewById(R.id.llPayType).performClick();
        ListView list = activity.findViewById(R.id.lvPayTypeInfo);
        // The list is filled by a server call, so the test polls until the adapter has rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvPayTitle)).getText().toString());
        }
        return names;
    }

    private void choose(BottomPayActivity activity, String name) throws Exception {
        ListView list = activity.findViewById(R.id.lvPayTypeInfo);
        // The list is reopened so that the position comes from the names shown now; a name that is
        // missing gives position -1.
        int position = openList(activity).indexOf(name);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    private String payAndWait(BottomPayActivity activity) throws Exception {
        TextView status = activity.findViewById(R.id.tvPayText);
        activity.findViewById(R.id.btnPayConfirm).performClick();
        String confirm = app.getString(R.string.yb_pay_confirm);
        String paying = app.getString(R.string.yb_being_pay);
        // Waits until the status has left both the confirm text and the in-progress text, read
        // from the same string resources the sheet shows.
        waitFor(() -> !status.getText().toString().equals(confirm) && !status.getText().toString().equals(paying));
        return status.getText().toString();
    }

    private String balance() {
        // Read from the server's store, where d1001 holds 100.00 until a payment succeeds.
        return server.store().user("d1001").getString("balance");
    }

    @Test
    public void balancePaysTheOrderWhenItSuffices() throws Exception {
        BottomPayActivity activity = open("O1001", "alipay");
        // The list offers balance and four other channels even though alipay was preselected;
        // choosing balance then shows it in the title.
        assertEquals(Arrays.asList("余额", "支付宝", "微信支付", "银联支付", "网银支付"), openList(activity));
        choose(activity, app.getString(R.string.yb_balance));
        assertEquals(app.getString(R.string.yb_balance), ((TextView) activity.findViewById(R.id.tvPayTitle)).getText().toString());

        assertEquals(app.getString(R.string.yb_pay_success), payAndWait(activity));
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("orderStatus"));
        assertEquals("paid", server.store().find("orders", "orderId", "O1001").getString("status"));
        // Taking the 30.00 order from 100.00 leaves 70.00, and the result intent reports
        // orderStatus 1.
        assertEquals("70.00", balance());
    }

    @Test
    public void anotherChannelLeavesTheOrderUnpaid() throws Exception {
        BottomPayActivity activity = open("O1001", "balance");
        choose(activity, app.getString(R.string.yb_alipay));

        assertEquals(app.getString(R.string.yb_pay_failure), payAndWait(activity));
        assertFalse(activity.isFinishing());
        // The bank's web page (the caller's web screen) is the server's.
        BottomPayActivity bank = open("O1001", "netpay");
        bank.findViewById(R.id.btnPayConfirm).performClick();
        waitFor(() -> shadowOf(bank).peekNextStartedActivityForResult() != null);
        assertTrue(shadowOf(bank).getNextStartedActivityForResult().intent.getStringExtra("url").startsWith(server.baseUrl()));
        assertEquals("unpaid", server.store().find("orders", "orderId", "O1001").getString("status"));
        // Neither attempt changed the order or the 100.00 balance.
        assertEquals("100.00", balance());
    }

    @Test
    public void aBalanceTooLowCannotBeChosen() throws Exception {
        server.store().user("d1001").put("balance", "10.00");
        BottomPayActivity activity = open("O1001", "alipay");
        choose(activity, app.getString(R.string.yb_balance));
        // A balance of 10.00 cannot cover the 30.00 order, so choosing balance leaves the
        // preselected alipay in the title.
        assertEquals(app.getString(R.string.yb_alipay), ((TextView) activity.findViewById(R.id.tvPayTitle)).getText().toString());
    }

    @Test
    public void payOrderCodes() throws Exception {
        PayOrderRequest expired = new PayOrderRequest(app);
        expired.setPayOrderParams("O1002", "2");
        // 2002 marks an expired order; through the sheet the same order shows the timeout text and
        // orderStatus 2.
        assertEquals(2002, run(expired).httpCode);

        BottomPayActivity activity = open("O1002", "alipay");
        assertEquals(app.getString(R.string.yb_pay_timeout), payAndWait(activity));
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("orderStatus"));

        PayOrderRequest unknown = new PayOrderRequest(app);
        unknown.setPayOrderParams("O9999", "2");
        assertEquals(2003, run(unknown).httpCode);

        // Stopped last because no later request gets an answer; the app then reports 2001.
        server.stop();
        PayOrderRequest unreachable = new PayOrderRequest(app);
        unreachable.setPayOrderParams("O1001", "2");
        assertEquals(2001, run(unreachable).httpCode);
    }
}
