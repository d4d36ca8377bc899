/*
 * Bottom-anchored payment sheet. It shows an order total and a chosen pay type, can load a server
 * list of other pay types, places the pay order, and sends the user to the matching payment
 * channel. When the payment is settled it returns an orderStatus result to the caller. A pager
 * that cannot be swiped holds the confirm page (0) and the pay-type list (1). Results come from
 * the order callback, a broadcast and onActivityResult, and all of them end in onPayResult or
 * onPaySuccess. handler2 runs the delayed steps: message 0 finishes, message 1 restores the
 * confirm state, and message 2 only triggers the deadline check.
 */
package com.zenvator.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.model.PayTypeInfo;
import app.userconfig.UserConfig;
import app.http.request.ApiRequest.PostRequestListener;
import app.http.request.ApiRequest.RequestCallback2;
import app.pay.PayQueryRequest;
import app.pay.PayOrderRequest;
import app.pay.PayTypeListRequest;
import app.util.BroadcastActions;
import app.util.NetworkUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.DeviceUtils;
import app.core.util.PayUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部支付页面
 *
 */
public class BottomPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Text colours shared by the confirm page and the list rows: black for a usable title, orange
     * for a discount, gray for the discount of a balance that covers the order, and light gray for
     * a balance that does not.
     */
    private static final int COLOR_BLACK = Color.parseColor("#010101");
    private static final int COLOR_ORANGE = Color.parseColor("#ff4001");
    private static final int COLOR_GRAY = Color.parseColor("#787878");
    private static final int COLOR_LIGHT_GRAY = Color.parseColor("#c7c7c7");
    private View closeButton, arrowIcon, payTypeLoading, confirmButton, backButton, payTypeLayout;
    private TextView totalText, payTitleText, discountText, payStatusText;
    private ListView payTypeList;
    private PayTypeAdapter payTypeAdapter;
    private View payingProgress, paySuccessIcon;
    private MyViewPager viewPager;

    /**
     * Window animation resources read from the theme in initViews and replayed in finish; 0 when
     * the theme defines none.
     */
    private int enterAnim, exitAnim;
    /**
     * Pay type shown on the confirm page and used by confirm; comes from the "payBean" extra and
     * is replaced when a list row is picked, so initData needs a non-null extra.
     */
    private PayTypeInfo selectedPay;
    private UserConfig prefs;
    private int orderType;
    /**
     * payOrderId is filled only after a pay order succeeds and is what onPayResult queries;
     * netPayClassName names the activity opened for pay type id 117.
     */
    private String orderId, payOrderId, netPayClassName;
    private Handler handler2;
    /** 等待外部支付返回结果 */
    private boolean awaitingResult;
    /**
     * Payment deadline on the SystemClock.elapsedRealtime clock, from the "endTime" extra; -1 (no
     * extra) turns every deadline check off.
     */
    private long endTime;
    /** 支付结果广播监听 */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag first stops a later onStart from taking the "refresh and close"
            // path for a payment that already reported back.
            awaitingResult = false;
            // Only a "code" extra equal to "0" counts as success; a missing code is a failure.
            onPayResult("0".equals(intent.getStringExtra("code")));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bottom_pay;
    }

    @Override
    protected void initViews() {
        // 设置 Activity 进入和退出动画
        TypedArray typedArray = getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowAnimationStyle });
        // The window animation style is a style resource, so it must be read first and then opened
        // again to reach its enter and exit animations.
        int windowAnimStyleResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        typedArray = getTheme().obtainStyledAttributes(windowAnimStyleResId,
                new int[] { android.R.attr.windowEnterAnimation,
                        android.R.attr.windowExitAnimation });
        enterAnim = typedArray.getResourceId(0, 0);
        exitAnim = typedArray.getResourceId(1, 0);
        typedArray.recycle();

        viewPager = findViewById(R.id.vpPay);
        // 不可滑动
        viewPager.setCanScroll(false);
        // Two pages are added in a fixed order; page index 0 and 1 are relied on by
        // onPageSelected, onBackPressed and the click handlers.
        final PayPagerAdapter pagerAdapter = new PayPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        LayoutInflater inflater = LayoutInflater.from(this);
        View defaultView = inflater.inflate(R.layout.bottom_pay_default, viewPager, false);
        View listView = inflater.inflate(R.layout.bottom_pay_list, viewPager, false);
        pagerAdapter.addPage(defaultView);
        pagerAdapter.addPage(listView);

        closeButton = defaultView.findViewById(R.id.ivClose);
        totalText = defaultView.findViewById(R.id.tvTotalView);
        payTypeLayout = defaultView.findViewById(R.id.llPayType);
        payTitleText = defaultView.findViewById(R.id.tvPayTitle);
        discountText = defaultView.findViewById(R.id.tvDiscount);
        arrowIcon = defaultView.findViewById(R.id.ivArrowRight);
        payTypeLoading = defaultView.findViewById(R.id.pbLoadPayType);
        confirmButton = defaultView.findViewById(R.id.btnPayConfirm);
        payStatusText = defaultView.findViewById(R.id.tvPayText);
        payingProgress = defaultView.findViewById(R.id.pbPaying);
        paySuccessIcon = defaultView.findViewById(R.id.ivPaySuccess);

        backButton = listView.findViewById(R.id.ivBack);
        payTypeList = listView.findViewById(R.id.lvPayTypeInfo);
        payTypeAdapter = new PayTypeAdapter(this);
        payTypeList.setAdapter(payTypeAdapter);

        // 消息 0：结束页面；消息 1：恢复为“支付确认”状态
        handler2 = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Runs before the switch for every message, so each message also acts as a
                // deadline check. For example, 1999 ms left gives 1999/1000 = 1, which is at most
                // 1, so the sheet closes; message 2 has no case of its own and exists only to
                // reach this check.
                if (endTime > 0
                        && ((endTime - SystemClock.elapsedRealtime()) / 1000) <= 1) {
                    // 支付超时
                    finish();
                    return false;
                }
                switch (msg.what) {
                    case 0:
                        // While an external payment is pending, the sheet closes only if
                        // NetworkUtils.isContextAlive reports the activity as alive; otherwise the
                        // message is dropped.
                        if (awaitingResult) {
                            if (NetworkUtils.isContextAlive(BottomPayActivity.this)) {
                                finish();
                            }
                        } else {
                            finish();
                        }
                        break;

                    // Undoes the "paying" state that onClick set up by hiding both indicators and
                    // making the three buttons clickable again.
                    case 1:
                        payingProgress.setVisibility(View.GONE);
                        paySuccessIcon.setVisibility(View.GONE);
                        payStatusText.setText(R.string.yb_pay_confirm);
                        setButtonsClickable(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // onClick makes the buttons unclickable before it opens the list, so returning to
                // page 0 is what makes them clickable again.
                switch (position) {
                    case 0:
                        setButtonsClickable(true);
                        break;
                    case 1:
                        payTypeAdapter.setSelectable(true);
                        break;
                }
            }
        });
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row is taken only when the adapter allows it; clearing selectable at once
                // stops a second tap from being handled during the page switch.
                if (payTypeAdapter.isItemEnabled(position)) {
                    // 不可重复选择
                    payTypeAdapter.setSelectable(false);

                    selectedPay = (PayTypeInfo) parent.getItemAtPosition(position);
                    refreshPayTypeView();
                    viewPager.setCurrentItem(0);
                }
            }
        });

        closeButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    /**
     * Plays the theme's enter and exit animations in place of the default close transition, on
     * every finish path.
     */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that it overrides the transition that finish starts.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** 设置按钮可点击状态 */
    public void setButtonsClickable(boolean clickable) {
        payTypeLayout.setClickable(clickable);
        confirmButton.setClickable(clickable);
        closeButton.setClickable(clickable);
    }

    /**
     * Uses totalText and the other views, so it relies on initViews having run first.
     */
    @Override
    protected void initData() {
        prefs = UserConfig.getInstance();
        Intent intent = getIntent();
        netPayClassName = intent.getStringExtra("netPayClassName");
        orderType = intent.getIntExtra("type", 1);
        orderId = intent.getStringExtra("id");
        selectedPay = (PayTypeInfo) intent.getSerializableExtra("payBean");
        endTime = intent.getLongExtra("endTime", -1);
        // A remembered pay type overrides the one passed in, and its discount is cleared because
        // that discount belonged to the passed-in type. A remembered "balance" is ignored because
        // a balance may not cover this order.
        String lastPayType = getUserManager().getUserValue("payType");
        // 使用上次的支付方式（余额除外）
        if (!TextUtils.isEmpty(lastPayType) && !lastPayType.equals("balance")) {
            selectedPay.setPayType(lastPayType);
            selectedPay.setDiscount(null);
        }
        totalText.setText(selectedPay.getTotalView());
        refreshPayTypeView();

        // The receiver is registered here and unregistered in onDestroy, so each initData must be
        // matched by exactly one onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_PAY_RESULT);
        // On API 33 and later a receiver registered at run time must state whether it is exported;
        // this one accepts app-internal broadcasts only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Redraws the confirm page from selectedPay. The discount line is hidden when it is empty, and
     * for a balance the confirm button is enabled only when isEnough is "1".
     */
    private void refreshPayTypeView() {
        payTitleText.setText(getUserManager().getPayName(selectedPay.getPayType()));
        String discount = selectedPay.getDiscount();
        discountText.setText(discount);
        discountText.setVisibility(TextUtils.isEmpty(discount) ? View.GONE : View.VISIBLE);

        // 余额字体颜色处理
        if (selectedPay.getPayType().equals("balance")) {
            // Any isEnough value other than "1", null included, counts as not enough.
            boolean isEnough = "1".equals(selectedPay.getIsEnough());
            payTitleText.setTextColor(isEnough ? COLOR_BLACK : COLOR_LIGHT_GRAY);
            discountText.setTextColor(isEnough ? COLOR_GRAY : COLOR_LIGHT_GRAY);

            if (selectedPay.getPayType().equals("balance")) {
                confirmButton.setEnabled(isEnough);
            }
        } else {
            payTitleText.setTextColor(COLOR_BLACK);
            discountText.setTextColor(COLOR_ORANGE);
            confirmButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one with no data is a failure.
        if (resultCode == RESULT_OK && null != data) {
            /* 处理返回值 */
            if (requestCode == 100) {
                // Request code 100 is the external-link page started for pay type id 117; it
                // answers with a boolean, while other channels answer with the string "success".
                onPayResult(data.getBooleanExtra("pay_result", false));
            } else {
                onPayResult("success".equals(data.getStringExtra("pay_result")));
            }
        } else {
            onPayResult(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the list page returns to the confirm page. On the confirm page it closes only
        // when the close button is clickable, which blocks closing while a payment is running.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (closeButton.isClickable()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // All three buttons are made unclickable before any branch runs, so each branch must make
        // them clickable again or close the sheet. The list page is restored when page 0 is shown
        // again, and the confirm page through message 1.
        setButtonsClickable(false);

        if (view == closeButton) {
            finish();
        } else if (view == payTypeLayout) {
            // The arrow is swapped for a spinner while the list loads; onCancel swaps them back.
            arrowIcon.setVisibility(View.GONE);
            payTypeLoading.setVisibility(View.VISIBLE);

            PayTypeListRequest apiRequest = new PayTypeListRequest(this);
            apiRequest.setPayTypeParams(orderType, orderId);
            apiRequest.setCallback(new RequestCallback2<List<PayTypeInfo>>() {

                @Override
                public void onFailure(String msgCode, String msgInfo, int bizCode) {
                    showShortToastText(msgInfo);
                    setButtonsClickable(true);
                }

                @Override
                public void onSuccess(String msgCode, String msgInfo, List<PayTypeInfo> response) {
                    // Replaces the list with the server's result before the list page is shown.
                    payTypeAdapter.clear();
                    payTypeAdapter.addAll(response);
                    viewPager.setCurrentItem(1);
                }
            });
            apiRequest.setOnPostRequestListener(new PostRequestListener() {

                @Override
                public void onCancel() {
                    arrowIcon.setVisibility(View.VISIBLE);
                    payTypeLoading.setVisibility(View.GONE);

                }
            });
            apiRequest.executeWithProgress(false);
        } else if (view == confirmButton) {
            // A pay type that PayUtils reports as unavailable skips the order request, and the
            // confirm state returns after one second.
            final String payType = selectedPay.getPayType();
            if (!PayUtils.isPayTypeAvailable(this, payType)) {
                handler2.sendEmptyMessageDelayed(1, 1000);
                return;
            }
            payStatusText.setText(R.string.yb_being_pay);
            payingProgress.setVisibility(View.VISIBLE);
            PayOrderRequest apiRequest2 = new PayOrderRequest(this);
            // The server takes a numeric pay type id, which getUserManager maps from the pay type
            // string; the same id chooses the channel in onSuccess.
            final int payTypeId = getUserManager().getPayTypeId(payType);
            apiRequest2.setPayOrderParams(orderId, String.valueOf(payTypeId));
            apiRequest2.setCallback(new RequestCallback2<String>() {
                @Override
                public void onFailure(String msgCode, String msgInfo, int bizCode) {
                    payingProgress.setVisibility(View.GONE);
                    // Code 2002 marks the order as expired with orderStatus "2" and closes after
                    // one second. Code 2001 shows the message and then falls through to the 2003
                    // failure path. Any other code restores the confirm state at once.
                    switch (bizCode) {
                        case 2002:
                            // 订单过期回调
                            payStatusText.setText(R.string.yb_pay_timeout);
                            Intent intent2 = new Intent();
                            intent2.putExtra("orderStatus", "2");
                            setResult(RESULT_OK, intent2);
                            handler2.sendEmptyMessageDelayed(0, 1000);
                            break;
                        case 2001:
                            showShortToastText(msgInfo);
                        case 2003:
                            onPayResult(false);
                            break;
                        default:
                            handler2.sendEmptyMessage(1);
                            break;
                    }
                }

                @Override
                public void onSuccess(String msgCode, String msgInfo, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        payOrderId = JsonUtils.getString(jsonObject, "orderId");
                        // Every channel except id 2 needs a non-empty orderId. Id 2 is settled
                        // right away without one, so payOrderId may stay empty there.
                        if (payTypeId != 2 && TextUtils.isEmpty(payOrderId)) {
                            // 预支付失败
                            onPayResult(false);
                            return;
                        }
                        switch (payTypeId) {
                            case 2:
                                BottomPayActivity.this.onPaySuccess();
                                break;
                            // Hands the "tn" value to PayUtils; the outcome comes back through
                            // onActivityResult or the pay result broadcast.
                            case 3:
                                PayUtils.payWithTn(BottomPayActivity.this, JsonUtils.getString(jsonObject, "tn"));
                                break;
                            case 4: // 支付宝
                                PayUtils.payWithOrderString(
                                        BottomPayActivity.this,
                                        JsonUtils.getString(jsonObject, "orderString"),
                                        new PayCallback<String>() {

                                            @Override
                                            public void onResult(String result) {
                                                // An empty or null result is a failure. A non-empty
                                                // result is matched by substring, so any text
                                                // containing the success code counts as success.
                                                if (!TextUtils.isEmpty(result)) {
                                                    if (result.contains("4000")) {
                                                        // 未安装支付宝
                                                        BottomPayActivity.this
                                                                .showShortToast(R.string.yb_no_alipay);
                                                        BottomPayActivity.this
                                                                .scheduleResetDelayed();
                                                    } else {
                                                        // "9000"支付成功
                                                        BottomPayActivity.this
                                                                .onPayResult(result
                                                                        .contains("9000"));
                                                    }
                                                } else {
                                                    BottomPayActivity.this.onPayResult(false);
                                                }
                                            }
                                        });
                                break;
                            // This channel reports back asynchronously. awaitingResult makes
                            // onStart close the sheet with a "refresh" result when the user
                            // returns, and the one-second reset covers the case where no result
                            // arrives.
                            case 15:
                                PayUtils.payWithJson(BottomPayActivity.this, response);
                                awaitingResult = true;
                                BottomPayActivity.this.scheduleResetDelayed();
                                break;
                            case 117: // 跳转外链
                                // Opens the activity named in the intent extras, inside this
                                // package, with the server's "url"; its answer comes through
                                // onActivityResult with request code 100.
                                Intent intent = new Intent();
                                intent.setClassName(getPackageName(), netPayClassName);
                                intent.putExtra("url", JsonUtils.getString(jsonObject, "url"));
                                startActivityForResult(intent, 100);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is treated like a failed pre-payment.
                        Logger.e(e);
                        BottomPayActivity.this.onPayResult(false);
                    }
                }
            });
            apiRequest2.executeWithProgress(false);
        } else if (view == backButton) {
            viewPager.setCurrentItem(0);
        }
    }

    /** 一秒钟后返回 */
    private void scheduleFinishDelayed() {
        handler2.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 一秒钟后恢复为“支付确认”状态
     */
    private void scheduleResetDelayed() {
        handler2.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 支付结果
     *
     * @param isSuccess
     *            是否支付成功
     */
    private void onPayResult(boolean isSuccess) {
        // On success an order query is sent for payOrderId without waiting for its answer, and the
        // sheet goes on to the success display.
        if (isSuccess) {
            PayQueryRequest orderDetailRequest = new PayQueryRequest(this);
            orderDetailRequest.setQueryParams(payOrderId);
            orderDetailRequest.executeWithProgress(false);
            onPaySuccess();
        } else {
            payStatusText.setText(R.string.yb_pay_failure);
            scheduleResetDelayed();
        }
    }

    /**
     * 订单支付成功回调
     */
    private void onPaySuccess() {
        payStatusText.setText(R.string.yb_pay_success);
        payingProgress.setVisibility(View.GONE);
        paySuccessIcon.setVisibility(View.VISIBLE);

        // Stores the pay type so that a later sheet can offer it again through the lookup in
        // initData.
        prefs.saveString("payType", selectedPay.getPayType());

        // orderStatus "1" tells the caller the order is paid; the expiry path sets "2" instead.
        Intent intent = new Intent();
        intent.putExtra("orderStatus", "1");
        setResult(RESULT_OK, intent);

        scheduleFinishDelayed();
    }

    /**
     * Runs whenever the sheet becomes visible again, for example when the user comes back from an
     * external payment app.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Coming back while an external payment is pending closes the sheet after one second with
        // a "refresh" result instead of an order status.
        if (awaitingResult) {
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            setResult(RESULT_OK, intent);
            scheduleFinishDelayed();
        } else if (endTime > 0) {
            if (((endTime - SystemClock.elapsedRealtime()) / 1000) <= 1) {
                // 支付超时
                scheduleFinishDelayed();
            } else {
                // Posts message 2 one second before the deadline. For example, with 5000 ms left
                // it fires after 4000 ms, when (1000)/1000 = 1 passes the check in handler2 and
                // the sheet closes.
                handler2.sendEmptyMessageDelayed(2, endTime - SystemClock.elapsedRealtime() - 1000);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the deadline message is cancelled while the sheet is hidden; onStart posts it again
        // from the remaining time.
        handler2.removeMessages(2);
    }

    /**
     * Fixed list of pre-built pages. A page is added to the container on instantiate and removed
     * on destroy, and the page view is its own key object.
     */
    private static class PayPagerAdapter extends PagerAdapter {
        private List<View> pages = new ArrayList<>();

        public void addPage(View page) {
            pages.add(page);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Pay-type list rows. The selectable flag gates every row, and a balance row also needs
     * isEnough "1".
     */
    private class PayTypeAdapter extends ArrayAdapter<PayTypeInfo> {

        private LayoutInflater inflater;

        private boolean selectable;

        private void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public boolean isItemEnabled(int position) {
            PayTypeInfo payInfo = getItem(position);
            // With selectable false every row refuses taps, even a balance that would cover the
            // order.
            if (selectable && "balance".equals(payInfo.getPayType())) {
                // 余额余额不足不可选
                return "1".equals(payInfo.getIsEnough());
            } else {
                return selectable;
            }
        }

        private PayTypeAdapter(Context context) {
            super(context, R.layout.item_pay_new);
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled. A holder is created and auto-layout is applied only when a view
            // is inflated, and every field is reset on each bind so recycled rows show nothing
            // stale.
            View convertView2 = convertView;
            PayTypeViewHolder viewHolder;
            if (null == convertView2) {
                viewHolder = new PayTypeViewHolder();
                convertView2 = inflater.inflate(R.layout.item_pay_new, parent, false);
                viewHolder.titleView = convertView2.findViewById(R.id.tvPayTitle);
                viewHolder.discountView = convertView2.findViewById(R.id.tvDiscount);
                viewHolder.iconView = convertView2.findViewById(R.id.ivPayTypeIcon);
                convertView2.setTag(viewHolder);
                AutoLayoutUtils.layoutView(convertView2);
            } else {
                viewHolder = (PayTypeViewHolder) convertView2.getTag();
            }
            PayTypeInfo payInfo = getItem(position);
            // The icon level is the pay type id minus one, so id "3" shows level 2; an id that
            // does not parse becomes 0 and gives level -1.
            viewHolder.iconView.setImageLevel(DeviceUtils.parseInt(payInfo.getPayTypeId(), 0) - 1);
            viewHolder.titleView.setText(getUserManager().getPayName(payInfo.getPayType()));
            String discount = payInfo.getDiscount();
            viewHolder.discountView.setText(discount);
            viewHolder.discountView.setVisibility(TextUtils.isEmpty(discount) ? View.GONE
                    : View.VISIBLE);
            if ("balance".equals(payInfo.getPayType())) {
                boolean isEnough = "1".equals(payInfo.getIsEnough());
                viewHolder.titleView.setTextColor(isEnough ? COLOR_BLACK : COLOR_LIGHT_GRAY);
                viewHolder.discountView.setTextColor(isEnough ? COLOR_GRAY : COLOR_LIGHT_GRAY);
                viewHolder.iconView.setEnabled(isEnough);
            } else {
                viewHolder.titleView.setTextColor(COLOR_BLACK);
                viewHolder.discountView.setTextColor(COLOR_ORANGE);
                viewHolder.iconView.setEnabled(true);
            }
            // 已选支付类型选中状态
            ((CheckedLinearLayout) convertView2).setChecked(payInfo.getPayType().equals(
                    selectedPay.getPayType()));
            // 不可选
            convertView2.setEnabled(isItemEnabled(position));
            // The row is checked when its pay type equals the one on the confirm page, and it is
            // disabled when isItemEnabled refuses it, which greys it out while selection is
            // locked.
            return convertView2;
        }

        private class PayTypeViewHolder {
            ImageView iconView;
            TextView titleView, discountView;
        }
    }
}
