/*
 * Robolectric tests drive the doctor's wallet screens against the server store: the push message
 * list and its paging, the payment history's two tabs with their detail and description screens,
 * and cash withdrawal from bank pick to confirmation. Each test starts an activity, waits until a
 * list holds the expected number of data rows, acts through clicks and typed text, and then checks
 * views, toasts, dialogs, result codes and what the store recorded. The two static helpers let
 * every test reach a tab's list and count only its data rows. The cash test runs in a fixed order:
 * the wallet loads before cash opens, and the bank result reaches cash before the form is
 * submitted.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.DateUtils;


import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.center.cash.AddBankActivity;
import com.zenvator.doctor.ui.center.cash.CashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest extends CenterScreenTest {

    /**
     * Reaches the list inside the fragment the pager's adapter holds for a tab. That fragment's
     * view must already exist, so callers use it only once the pager shows that tab's rows.
     */
    private static ListView page(ViewPager pager, int tab) {
        return ((TabPagerAdapter) pager.getAdapter()).getTab(tab).getView().findViewById(R.id.list);
    }

    /**
     * A ListView with header or footer views hands out an adapter whose count includes them, so
     * both are subtracted. For example, a count of 22 with one header and one footer means 20 data
     * rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void pushesArePagedByTwenty() throws Exception {
        // i % 9 + 1 spreads the twenty times over nine days, so several pushes share a time (i = 0
        // and i = 9 both get day 1).
        for (int i = 0; i < 20; i++) {
            server.store().list("pushMessages").add(new JSONObject().fluentPut("doctorId", "d1001").fluentPut("patientId", "p2001")
                    .fluentPut("messContent", "复查提醒 " + i).fluentPut("createTime", "2026110" + (i % 9 + 1) + "090000000"));
        }
        Activity activity = start(MyPushActivity.class);
        ListView list = activity.findViewById(R.id.list);
        // Twenty rows after the first load and 22 after load-more means the second page brings two
        // further stored pushes.
        waitFor(() -> rows(list) == 20);
        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> rows(list) == 22);
        // Row 0's text is none of the twenty added here, so another stored push is listed first.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_push_content);
        assertEquals("明天上午门诊，记得空腹。", first.getText().toString());
    }

    @Test
    public void ordersByTabDetailAndIncomeDescription() throws Exception {
        Activity activity = start(PaymentHistoryActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ListView income = page(pager, 0);
        waitFor(() -> rows(income) == 2);
        // The header amount reads 100.00 once the income rows are in.
        assertEquals("100.00", ((TextView) activity.findViewById(R.id.iv_pay_amount)).getText().toString());

        pager.setCurrentItem(1, false);
        ListView pay = page(pager, 1);
        // Without animation the pager moves straight to tab 1, whose list shows one row.
        waitFor(() -> rows(pay) == 1);

        // The income row with a detail (ar1, the older one) opens the order's detail.
        click(income, 1);
        // The detail of the older income row shows 18.00 paid and a platform share of 1.00, with
        // its 5% rate.
        Activity detail = next(activity);
        assertEquals("18.00", ((TextView) detail.findViewById(R.id.tv_paid_amount)).getText().toString());
        assertEquals("1.00（5%）", ((TextView) detail.findViewById(R.id.tv_plant_amount)).getText().toString());
        // The other income row has no detail, so clicking it starts nothing.
        click(income, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.tvRight).performClick();
        assertEquals(IncomeHistoryDescActivity.class.getName(), next(activity).getClass().getName());
    }

    @Test
    public void cashGoesToTheBankPickedAndAtMost5000() throws Exception {
        Activity wallet = start(PaymentHistoryActivity.class);
        // Waiting for the balance and then the single pay row gives a known start, so the later
        // two rows and 60.00 can only come from this withdrawal.
        waitFor(() -> ((TextView) wallet.findViewById(R.id.iv_pay_amount)).length() > 0);
        ViewPager pager = wallet.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        waitFor(() -> rows(page(pager, 1)) == 1);
        wallet.findViewById(R.id.tv_pay_cash).performClick();
        Activity cash = next(wallet);

        cash.findViewById(R.id.ll_bank).performClick();
        Activity bank = next(cash);
        // Five banks are listed before any search.
        waitFor(() -> rows(bank.findViewById(R.id.ll_bank).findViewById(R.id.list)) == 5);
        EditText search = bank.findViewById(R.id.et_search);
        search.setText("招商");
        // The search runs on the keyboard's search action and narrows the list to one bank.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = bank.findViewById(R.id.ll_search).findViewById(R.id.list);
        waitFor(() -> rows(found) == 1);
        click(found, 0);
        // Delivers the picker's result intent to the cash screen the way a return from
        // AddBankActivity would arrive.
        shadowOf(cash).receiveResult(new Intent(cash, AddBankActivity.class), Activity.RESULT_OK, shadowOf(bank).getResultIntent());

        ((EditText) cash.findViewById(R.id.et_card)).setText("6222020200112233446");
        ((EditText) cash.findViewById(R.id.et_name)).setText("王医生");
        EditText money = cash.findViewById(R.id.et_money);
        // 5001 is one over the limit, so a toast refuses it and no dialog opens.
        money.setText("5001");
        cash.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.cash_money_limit), ShadowToast.getTextOfLatestToast());

        // 40 is within the limit, so after the looper runs the confirmation dialog names the typed
        // card.
        money.setText("40");
        cash.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定提现到卡号为6222020200112233446的银行卡吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // This reading and the one after the confirm bracket the server's stamp. Zero-padded
        // strings in this format sort in time order, so the shown time must sort between the two.
        String before = DateUtils.formatTime("yyyy-MM-dd HH:mm", System.currentTimeMillis()).toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_positive).performClick();
        waitFor(cash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cash).getResultCode());
        // The store holds the application with the picked bank's id and the typed card, and the
        // balance has gone from 100.00 to 60.00 by the 40 withdrawn.
        JSONObject apply = (JSONObject) server.store().list("cashApplies").get(0);
        assertEquals("CMB", apply.getString("bankId"));
        assertEquals("6222020200112233446", apply.getString("accountNumber"));
        assertEquals("60.00", server.store().user("d1001").getString("balance"));
        // Handing RESULT_OK back to the wallet is what makes it show the second pay row and the
        // new balance.
        shadowOf(wallet).receiveResult(cash.getIntent(), Activity.RESULT_OK, shadowOf(cash).getResultIntent());
        waitFor(() -> rows(page(pager, 1)) == 2 && "60.00".equals(((TextView) wallet.findViewById(R.id.iv_pay_amount)).getText().toString()));
        // The new row's time, stamped by the server, reads as the app's own clock did.
        ListView pay = page(pager, 1);
        // The first data row sits right after the header views.
        String shown = ((TextView) pay.getAdapter().getView(pay.getHeaderViewsCount(), null, pay).findViewById(R.id.tv_pay_date)).getText().toString();
        assertTrue(shown, shown.compareTo(before) >= 0 && shown.compareTo(DateUtils.formatTime("yyyy-MM-dd HH:mm", System.currentTimeMillis()).toString()) <= 0);
    }

    /** CashActivity's limits: a card failing the check digit, an amount over 5000, an empty form. */
    @Test
    public void cashRefusesABadCardAndTooMuch() {
        // On an empty form the submit button is disabled, and the amount field takes digits only.
        Activity cash = start(CashActivity.class);
        assertFalse(cash.findViewById(R.id.btn_ok).isEnabled());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) cash.findViewById(R.id.et_money)).getInputType());
        ((EditText) cash.findViewById(R.id.et_card)).setText("6222020200112233445");
        ((TextView) cash.findViewById(R.id.tv_bank)).setText("招商银行");
        ((EditText) cash.findViewById(R.id.et_name)).setText("王医生");
        ((EditText) cash.findViewById(R.id.et_money)).setText("5000");
        // With every field filled the button enables; 5000 is the largest amount allowed, so it is
        // not refused.
        assertTrue(cash.findViewById(R.id.btn_ok).isEnabled());
        cash.findViewById(R.id.btn_ok).performClick();
        // The card is checked on submit, so the toast names the card and not the amount.
        assertEquals(app.getString(R.string.cash_card_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) cash.findViewById(R.id.et_card)).setText("6222020200112233446");
        // With only the last digit changed the card passes, and the dialog appears once the looper
        // idles.
        cash.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
