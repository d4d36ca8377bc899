/*
 * Lets the user top up an account: it loads the payment types, validates the typed amount and the
 * chosen type, asks the server to create a recharge order and hands that order to one of four
 * payment routes chosen by a numeric pay code. Outcomes come back three ways, through
 * payResultReceiver, through a PayCallback or through onActivityResult, and every path ends in
 * showPayResult. orderId is the shared state: it is written when the order is created and read by
 * showPayResult to query the order after a success. The charged account starts from the stored
 * user values and can be swapped through AccountActivity.
 */
package com.zenvator.doctor.ui.center.recharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.model.Institution;
import app.core.model.PayTypeInfo;
import app.http.request.ApiRequest;
import app.pay.AccountRechargeRequest;
import app.pay.PayQueryRequest;
import app.pay.PayTypeListRequest;
import app.util.BroadcastActions;
import app.util.JsonUtils;
import app.util.Logger;
import app.core.util.PayUtils;

import com.zenvator.adapter.PayTypeAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.PayCallback;
import com.zenvator.doctor.gyt.R;
import com.zenvator.ui.register.AccountActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

    /**
     * Set from the order creation response and read by showPayResult for the follow-up query; it
     * starts empty.
     */
    private String orderId = "";

    private Institution country;
    private String userCode;

    private View accountRow;
    private TextView accountText;

    private EditText amountInput;

    private ListView payTypeList;
    private PayTypeAdapter payTypeAdapter;

    private Button nextButton;

    /**
     * Maps the code extra of a pay result broadcast, with "0" as success, "-1" as failure and "-2"
     * as cancel; any other code, or a missing one, is ignored and shows no message.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.ACTION_PAY_RESULT.equals(action)) {
                String code = intent.getStringExtra("code");
                if ("0".equals(code)) {
                    showPayResult(RechargePayStatus.SUCCESS);
                } else if ("-1".equals(code)) {
                    showPayResult(RechargePayStatus.FAILURE);
                } else if ("-2".equals(code)) {
                    showPayResult(RechargePayStatus.CANCEL);
                }
            }
        }
    };

    @Override
    protected void initData() {
        country = new Institution();
        String nationName = getUserManager().getUserValue("extname");
        String nation = getUserManager().getUserValue("extcode");
        // Falls back to the yb_china string and "+86" when the stored extname or extcode is empty,
        // so the account line always shows a country code.
        country.setName(TextUtils.isEmpty(nationName) ? getString(R.string.yb_china) : nationName);
        country.setCode(TextUtils.isEmpty(nation) ? "+86" : nation);

        userCode = getUserManager().getUserValue("userCode");
        // The account line is the code in full-width brackets followed by the user code, e.g. code
        // "+86" and user "abc" give "（+86）abc".
        accountText.setText("（" + country.getCode() + "）" + userCode);

        final PayTypeListRequest request = new PayTypeListRequest(this);
        request.setPayTypeParams(0, "");
        request.setCallback(new ApiRequest.RequestCallback2<List<PayTypeInfo>>() {
            @Override
            public void onFailure(String tag, String message, int resultCode) {
                showShortToastText(message);
            }

            @Override
            public void onSuccess(String tag, String message, List<PayTypeInfo> data) {
                // Clearing first means a repeated load replaces the list rather than appending to
                // it.
                payTypeAdapter.clear();
                payTypeAdapter.addAll(data);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        accountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AccountActivity.class);
                intent.putExtra("country", country);
                intent.putExtra("usercode", userCode);
                // Request code 1 is matched in onActivityResult, which takes back the chosen
                // country and user code.
                startActivityForResult(intent, 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });

        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // startPayment reads this checked position to pick the pay type.
                payTypeList.setItemChecked(position, true);
            }
        });
    }

    /**
     * Validates in order (amount present, amount below 100000, a type checked, that type
     * available) and stops at the first failed check; only then does it send the recharge request.
     * Example: "99999" passes the size check, while "100000" is refused with the oversize message.
     */
    private void startPayment() {
        String amount = amountInput.getText().toString();

        if (TextUtils.isEmpty(amount)) {
            showShortToast(R.string.yb_recharge_amount_isnull);
            return;
        }
        if (Integer.parseInt(amount) >= 100000) {
            showShortToast(R.string.yb_recharge_money_oversize);
            return;
        }
        if (payTypeList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
            showShortToast(R.string.yb_recharge_chose_paytype);
            return;
        }
        PayTypeInfo payAppBean = payTypeAdapter.getItem(payTypeList.getCheckedItemPosition());
        String payName = payAppBean.getPayType();
        // An unavailable pay type ends the attempt here, with no toast from this class.
        if (!PayUtils.isPayTypeAvailable(this, payName)) {
            return;
        }
        // The server request takes the numeric code looked up from the type name, and the same
        // code picks the payment route in the callback below.
        final int payCode = getUserManager().getPayTypeCode(payName);

        AccountRechargeRequest request = new AccountRechargeRequest(this);
        request.setRechargeParams(country.getCode(), userCode, amount, payCode);
        request.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onFailure(String tag, String message, int resultCode) {
                showShortToastText(message);
            }

            @Override
            public void onSuccess(String tag, String message, String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    orderId = JsonUtils.getString(object, "orderId");
                    // A response without an orderId counts as a failed payment before any payment
                    // route starts.
                    if (TextUtils.isEmpty(orderId)) {
                        showPayResult(RechargePayStatus.FAILURE);
                        return;
                    }
                    // 105 passes the whole response JSON, 106 only its tn field, and 107 its
                    // orderString field with a result callback; 116 opens CMBPayActivity on its
                    // url field under request code 0. Any other code starts nothing and leaves
                    // only orderId set.
                    switch (payCode) {
                        case 105:
                            PayUtils.payWithJson(RechargeActivity.this, data);
                            break;
                        case 106:
                            PayUtils.payWithTn(RechargeActivity.this, JsonUtils.getString(object, "tn"));
                            break;
                        case 107:
                            PayUtils.payWithOrderString(RechargeActivity.this,
                                    JsonUtils.getString(object, "orderString"),
                                    new PayCallback<String>() {
                                        @Override
                                        public void onResult(String result) {
                                            if (!TextUtils.isEmpty(result)) {
                                                // The checks run in this order, so a result holding
                                                // 4000 only shows a toast and reports no status;
                                                // 9000 means success, 6001 means cancel, and
                                                // anything else, or an empty result, is a failure.
                                                if (result.contains("4000")) {
                                                    showShortToast(R.string.yb_no_alipay);
                                                } else if (result.contains("9000")) {
                                                    showPayResult(RechargePayStatus.SUCCESS);
                                                } else if (result.contains("6001")) {
                                                    showPayResult(RechargePayStatus.CANCEL);
                                                } else {
                                                    showPayResult(RechargePayStatus.FAILURE);
                                                }
                                            } else {
                                                showPayResult(RechargePayStatus.FAILURE);
                                            }
                                        }
                                    });
                            break;
                        case 116:
                            Intent intent = new Intent(RechargeActivity.this, CMBPayActivity.class);
                            intent.putExtra("url", JsonUtils.getString(object, "url"));
                            startActivityForResult(intent, 0);
                            break;
                    }
                } catch (JSONException e) {
                    Logger.e(e);
                    showPayResult(RechargePayStatus.FAILURE);
                }
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the CMBPayActivity page: RESULT_OK with pay_result true is a success
        // and false a failure. Any other return, such as leaving with the back key before the
        // success marker, is a cancel.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    showPayResult(data.getBooleanExtra("pay_result", false) ? RechargePayStatus.SUCCESS : RechargePayStatus.FAILURE);
                } else {
                    showPayResult(RechargePayStatus.CANCEL);
                }
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    country = (Institution) data.getSerializableExtra("country");
                    userCode = data.getStringExtra("usercode");
                    accountText.setText("（" + country.getCode() + "）" + userCode);
                }
                break;

            // Request code 10 carries pay_result as a string, where "success" and "cancel" map
            // directly and anything else is a failure; a return without result data counts as a
            // cancel.
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String payResult = data.getStringExtra("pay_result");
                    if ("success".equals(payResult)) {
                        showPayResult(RechargePayStatus.SUCCESS);
                    } else if ("cancel".equals(payResult)) {
                        showPayResult(RechargePayStatus.CANCEL);
                    } else {
                        showPayResult(RechargePayStatus.FAILURE);
                    }
                } else {
                    showPayResult(RechargePayStatus.CANCEL);
                }
                break;
        }
    }

    private enum RechargePayStatus {
        /**
         * 支付结果：成功、失败、取消
         */
        SUCCESS, FAILURE, CANCEL
    }

    /**
     * Every status shows a toast; only SUCCESS also sends a PayQueryRequest for orderId, with no
     * callback and with false passed to executeWithProgress.
     */
    private void showPayResult(RechargePayStatus status) {
        switch (status) {
            case SUCCESS:
                showShortToast(R.string.yb_recharge_success);
                PayQueryRequest queryRequest = new PayQueryRequest(this);
                queryRequest.setQueryParams(orderId);
                queryRequest.executeWithProgress(false);
                break;
            case FAILURE:
                showShortToast(R.string.yb_recharge_failure);
                break;
            case CANCEL:
                showShortToast(R.string.yb_recharge_cancle);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in initViews.
        unregisterReceiver(payResultReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_recharge, true);
        nextButton = (Button) findViewById(R.id.btn_next);
        amountInput = (EditText) findViewById(R.id.et_amount);
        // Enabling and focusing the amount field makes it the starting input of the screen.
        amountInput.setEnabled(true);
        amountInput.setFocusable(true);
        amountInput.setFocusableInTouchMode(true);
        amountInput.requestFocus();
        amountInput.requestFocusFromTouch();

        accountRow = findViewById(R.id.ll_account);
        accountText = (TextView) findViewById(R.id.tv_account);

        payTypeList = (ListView) findViewById(R.id.lv_type);
        payTypeList.setEmptyView(new View(this));

        payTypeAdapter = new PayTypeAdapter(this);
        payTypeList.setAdapter(payTypeAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_PAY_RESULT);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions use the plain two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }
}
