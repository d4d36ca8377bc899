/*
 * Shows the doctor's statement screen: a header with avatar and balance above a pager with one
 * pull-to-refresh list of income records per entry in a string array. initViews builds a
 * TabViewHolder for each tab and stores it as the tag of the tab's root view, initData gives each
 * holder an adapter, and initEvents wires the pager, refresh and click listeners, so later holder
 * lookups depend on that order. Every request goes through loadOrders, which fetches one page of a
 * tab and also refreshes the shared balance and avatar from the same response. Withdrawing opens
 * CashActivity for a result, and an OK return clears tab 1 and reloads it.
 */
package com.zenvator.doctor.ui.center;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.IncomeRecord;
import com.zenvator.doctor.api.OrderListTask;
import com.zenvator.doctor.ui.center.cash.CashActivity;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.TabLayout;

import java.util.List;
import java.util.Map;

/**
 * 对账单
 */
public class PaymentHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView avatarView;// 头像
    private TextView amountView;// 账户余额
    private TextView cashView;// 去提现
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Balance text from the last successful load of any tab, made with String.valueOf; it stays
     * null until then, and onClick treats null as having no balance.
     */
    private String balance;
    private TextView rightTextView;

    // itemListView的ViewHolder
    private class TabViewHolder {
        private SmartRefreshLayout refreshLayout;
        private ListView listView;
        /**
         * Set in initData, not initViews, so it is null until initData has run.
         */
        private OrderAdapter orderAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_history;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_statement, true);

        // The title bar's right-hand text becomes a link to the income description page, handled
        // in onClick.
        rightTextView = findViewById(R.id.tvRight);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.income_desc);

        avatarView = findViewById(R.id.iv_pay_icon);//头像
        amountView = findViewById(R.id.iv_pay_amount);//账户余额
        cashView = findViewById(R.id.tv_pay_cash);//去提现

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // 添加Tab分类
        tabPagerAdapter = new TabPagerAdapter();
        // The adapter is attached before any tab exists; the loop below fills it in array order.
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflate = LayoutInflater.from(this);
        // One page per array entry; this order fixes the indexes that loadOrders and
        // onActivityResult use, where index 0 changes the request and index 1 is the tab reloaded
        // after a withdrawal.
        String[] tabArrays = getResources().getStringArray(R.array.payment_history_type_array);
        for (String tab : tabArrays) {
            TabViewHolder holder = new TabViewHolder();
            // attachToRoot is false, so layout params are made for the pager without adding the
            // view to it.
            View layout = inflate.inflate(R.layout.layout_refresh_list, viewPager, false);
            // The inflated layout's root must be the SmartRefreshLayout, or this cast fails.
            holder.refreshLayout = (SmartRefreshLayout) layout;

            holder.listView = (ListView) holder.refreshLayout.findViewById(R.id.list);
            EmptyLayout emptyLayout = (EmptyLayout) holder.refreshLayout.findViewById(R.id.emptyLayout);
            emptyLayout.setEmptyText(R.string.payment_history_no_data);
            // The list shows this empty layout whenever its adapter has no rows.
            holder.listView.setEmptyView(emptyLayout);

            // The holder lives in the page root's tag; every later lookup reads it back through
            // getTab(i).getView().getTag().
            layout.setTag(holder);
            tabPagerAdapter.addTab(tab, layout);
        }
    }

    @Override
    protected void initData() {
        // Each tab gets its own adapter, so tabs keep their rows and page through their data
        // independently.
        for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
            TabViewHolder holder = (TabViewHolder) tabPagerAdapter.getTab(i).getView().getTag();
            holder.orderAdapter = new OrderAdapter(this);
            holder.listView.setAdapter(holder.orderAdapter);
        }

        // The guide key is the array entry at index 3 of guide_key.
        showGuide(DeviceUtils.getArrayValue(this, R.array.guide_key, 3), R.drawable.guid_mypay);
        // Only the first tab loads here, as a refresh with a progress dialog; other tabs load when
        // the pager scrolls to them.
        loadOrders(0, true, true);
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Runs on every scroll callback; the emptiness check below is what keeps a tab that
            // already has rows from reloading.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                TabViewHolder holder = (TabViewHolder) tabPagerAdapter.getTab(position).getView().getTag();
                if (holder.orderAdapter.isEmpty()) {
                    // Tab页数据为空时加载
                    loadOrders(position, true, true);
                }
            }
        });

        for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
            TabViewHolder holder = (TabViewHolder) tabPagerAdapter.getTab(i).getView().getTag();
            // Copied into a final local so each anonymous listener captures its own tab index.
            final int tabIndex = i;
            holder.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Pull-down reloads this tab from the start with no progress dialog, since the
                    // refresh header already shows progress.
                    loadOrders(tabIndex, true, false);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Paging passes refresh false, so loadOrders asks for rows after this tab's
                    // last order id.
                    loadOrders(tabIndex, false, false);
                }
            });
            // One shared handler serves every tab because onItemClick reads the record from
            // whichever list was tapped.
            holder.listView.setOnItemClickListener(this);
        }

        rightTextView.setOnClickListener(this);
        cashView.setOnClickListener(this);
    }

    /**
     * 加载订单列表
     * @param tabIndex 当前Tab
     * @param refresh 是否重新刷新
     * @param showProgress 是否显示进度框
     */
    private void loadOrders(final int tabIndex, final boolean refresh, boolean showProgress) {
        // The holder is captured final, so the callbacks update the tab that asked even if the
        // user has since switched pages.
        final TabViewHolder holder = (TabViewHolder) tabPagerAdapter.getTab(tabIndex).getView().getTag();

        // The task is told whether this is tab 0; every other tab passes false.
        OrderListTask task = new OrderListTask(this, tabIndex == 0);
        // A refresh sends an empty id; paging sends the id of the tab's last row, or an empty
        // string when the tab has no rows.
        task.setOrderId(refresh ? "" : holder.orderAdapter.getLastOrderId());
        task.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {
            @Override
            public void onFailure(String code, String message, int httpCode) {
                showShortToastText(message);
                // A failure ends the action that started the load: the refresh or the paging.
                if (refresh) {
                    holder.refreshLayout.finishRefresh(false);
                } else {
                    holder.refreshLayout.finishLoadMore(false);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String tag, String message, Map<String, Object> result) {
                if (refresh) {
                    // Rows are cleared only when a response arrives, so a failed refresh leaves
                    // the old rows on screen.
                    holder.orderAdapter.clear();
                }

                // Balance and avatar are shared by all tabs, so whichever tab loads last sets
                // them; a missing docAccount becomes the text "null".
                balance = String.valueOf(result.get("docAccount"));
                amountView.setText(balance);

                // headSculpture must be present for toString; the file id is then turned into a
                // download URL for the current user's id.
                String fileId = result.get("headSculpture").toString();
                fileId = getUserManager().getDownloadUrl(getUserManager().getUserValue("userId"), 1, fileId);
                ImageLoader.loadImage(avatarView, fileId, R.drawable.yb_default_doctor);

                // Unchecked cast: the response map must hold a List of IncomeRecord under
                // orderList.
                List<IncomeRecord> orders = (List<IncomeRecord>) result.get("orderList");
                holder.orderAdapter.addAll(orders);

                // The page size is 20, so load-more is enabled once the tab holds at least 20 rows. A first
                // page of 20 gives true; a first page of 12 gives false.
                holder.refreshLayout.setEnableLoadMore(holder.orderAdapter.getCount() >= 20);
                if (refresh) {
                    holder.refreshLayout.finishRefresh();
                } else {
                    // A short page ends paging. Loads of 20, 20 and 7 rows finish loading after the
                    // second load and end with no more data after the third.
                    if (orders.size() < 20) {
                        holder.refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        holder.refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        // showProgress decides whether a progress dialog goes with the request.
        task.executeWithProgress(showProgress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads, whatever the requestCode; CashActivity is the only screen started
        // for a result here, with code 0.
        if (resultCode == RESULT_OK) {
            // 刷新更新收支明细
            TabViewHolder holder = (TabViewHolder) tabPagerAdapter.getTab(1).getView().getTag();
            holder.orderAdapter.clear();
            // Moving to tab 1 loads it; when it already shows, nothing moves, so it loads here.
            if (viewPager.getCurrentItem() == 1) {
                loadOrders(1, true, true);
            }
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == rightTextView) {
            // 收入说明
            startActivity(new Intent(this, IncomeHistoryDescActivity.class));
        } else if (view == cashView) {
            // 去提现
            if (TextUtils.isEmpty(balance) || !(Float.valueOf(balance) > 0F)) {
                // A withdrawal needs a positive balance: no loaded balance, or a value such as
                // "0.00" (which parses to 0), shows a toast instead.
                showShortToast(R.string.cash_balance_no_data);
                return;
            }
            Intent intent = new Intent(this, CashActivity.class);
            // Request code 0; onActivityResult reloads tab 1 when this returns RESULT_OK.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition reads from the clicked list's adapter, so the record belongs to
        // whichever tab was tapped.
        IncomeRecord res = (IncomeRecord) parent.getItemAtPosition(position);
        if (!res.isHasDetail()) {// 没有详情时不能点击
            return;
        }

        // 进入对账单详情页
        Intent intent = new Intent(view.getContext(), PaymentHistoryDetailActicity.class);
        // The detail screen reads this back with getSerializableExtra under the same key, so
        // IncomeRecord must be Serializable.
        intent.putExtra("orderBean", res);
        startActivity(intent);
    }

    private class OrderAdapter extends ArrayAdapter<IncomeRecord> {
        private LayoutInflater inflater;

        private OrderAdapter(Context context) {
            // getView is overridden below, so rows do not come from this resource id passed to the
            // superclass.
            super(context,  R.layout.item_payment_history);
            inflater = LayoutInflater.from(context);
        }

        private String getLastOrderId() {
            // Returns an empty string for an empty adapter, which loadOrders sends exactly as it
            // does for a refresh.
            return isEmpty() ? "" : getItem(getCount() - 1).getOrderId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItemViewHolder holder;
            // Rows are recycled: a new row is inflated and its child views cached in a holder only
            // when the list has none to reuse.
            if (convertView == null) {
                holder = new OrderItemViewHolder();

                convertView = inflater.inflate(R.layout.item_payment_history, parent, false);
                holder.payLayout = (LinearLayout) convertView.findViewById(R.id.ll_pay);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_pay_name);
                holder.totalView = (TextView) convertView.findViewById(R.id.tv_pay_total);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_pay_date);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_pay_desc);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_pay_state);// 到账/提现失败等
                convertView.setTag(holder);

                // Scaling runs once, at inflation; recycled rows are already scaled.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (OrderItemViewHolder) convertView.getTag();
            }

            IncomeRecord order = getItem(position);
            // Income rows show the paid amount; all other rows show the total value.
            holder.totalView.setText(order.isIncome() ? order.getPaidAmount() : order.getTotalView());//总金额
            holder.nameView.setText(order.getServiceTypeName());// 订单类型名
            holder.descView.setText(order.getServiceName());// 订单明细
            holder.dateView.setText(DateUtils.formatDateTimeString(order.getCreateTime()));// 下单时间
            holder.stateView.setText(order.getBalanceStatusName());// 到账/提现失败等
            // Rows without detail are shown disabled, matching onItemClick, which returns early
            // for them.
            holder.payLayout.setEnabled(order.isHasDetail());// 有详情时可以点击
            return convertView;
        }

        private class OrderItemViewHolder {
            LinearLayout payLayout;
            TextView totalView;
            TextView nameView;
            TextView dateView;
            TextView descView;
            TextView stateView;
        }
    }
}
