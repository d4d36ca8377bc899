/*
 * Shows referral bookings in three swipeable tabs: pending, in and out. Each tab is a refresh
 * layout wrapping a ListView with its own adapter. The in and out lists page by the create time of
 * their last row, while the pending list is always reloaded whole. Tapping a row opens the detail
 * screen with a request code for its list, and onActivityResult uses the returned booking to
 * update or move that row. A broadcast receiver and the new-referral button both trigger reloads.
 * initData relies on the views that initViews builds and the listeners that initEvents sets.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gradetreat.PendingListRequest;
import com.zenvator.doctor.gradetreat.ReferralListRequest;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.TabLayout;

import java.util.List;

/**
 * 分级诊疗处理界面
 */
public class TieredMedicalDealActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * One refresh layout, list view and adapter per tab. onItemClick tells the lists apart by
     * identity.
     */
    private SmartRefreshLayout pendingRefreshLayout, inRefreshLayout, outRefreshLayout;
    private ListView pendingListView, inListView, outListView;
    private TieredMedicalAdapter pendingAdapter, inAdapter, outAdapter;
    /**
     * Reloads the pending list, with the progress dialog, when a broadcast carries a
     * ReferralBooking whose message code equals the one checked here. Other codes are ignored.
     */
    private BroadcastReceiver tieredMedicalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReferralBooking bean = (ReferralBooking) intent.getSerializableExtra("tieredMedicalBean");
            // The same code check appears in onActivityResult for request code 1, where a matching
            // booking stays in the pending list.
            if ("0126070".equals(bean.getMsgCode())) {
                loadPendingList(true);
            }
        }
    };

    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView rightTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fixed_tablayout_and_vp;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_fjzl, true);
        // The title bar's right text serves as the new-referral button. Its click handler is set
        // in initEvents.
        rightTextView = (TextView) findViewById(R.id.tvRight);
        rightTextView.setText(R.string.new_tiered_medical);
        rightTextView.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // ViewPager keeps up to 2 pages on each side of the current one, so with three tabs every
        // page stays attached and keeps its loaded rows while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The same layout is inflated three times without being attached. Its root is cast to
        // SmartRefreshLayout, so that layout's root must be one. ListView shows the empty view
        // whenever its adapter has no rows.
        View pendingView = inflater.inflate(R.layout.layout_refresh_list, viewPager, false);
        pendingRefreshLayout = (SmartRefreshLayout) pendingView;
        pendingListView = (ListView) pendingView.findViewById(R.id.list);
        View emptyLayout = pendingView.findViewById(R.id.emptyLayout);
        pendingListView.setEmptyView(emptyLayout);

        View inView = inflater.inflate(R.layout.layout_refresh_list, viewPager, false);
        inRefreshLayout = (SmartRefreshLayout) inView;
        inListView = (ListView) inView.findViewById(R.id.list);
        emptyLayout = inView.findViewById(R.id.emptyLayout);
        inListView.setEmptyView(emptyLayout);

        View outView = inflater.inflate(R.layout.layout_refresh_list, viewPager, false);
        outRefreshLayout = (SmartRefreshLayout) outView;
        outListView = (ListView) outView.findViewById(R.id.list);
        emptyLayout = outView.findViewById(R.id.emptyLayout);
        outListView.setEmptyView(emptyLayout);

        // The order of addTab fixes the page indices: 0 pending, 1 in, 2 out. onActivityResult
        // uses index 2 to show the out tab.
        pagerAdapter.addTab(getString(R.string.yb_pending), pendingView);
        pagerAdapter.addTab(getString(R.string.tiered_medical_in), inView);
        pagerAdapter.addTab(getString(R.string.tiered_medical_out), outView);
    }

    @Override
    protected void initEvents() {
        // Only a refresh listener is set here, so the pending tab has no load-more. Each pull
        // refetches the whole list without the progress dialog.
        pendingRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPendingList(false);
            }
        });

        // Refresh starts again from the first page, and load more appends the page after the last
        // row. Neither shows the progress dialog.
        inRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadInList(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadInList(true, false);
            }
        });

        outRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOutList(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOutList(true, false);
            }
        });

        // 新开转诊
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddTieredMedicalActivity.class);
                // Request code 0 marks a new referral. On RESULT_OK, onActivityResult switches to
                // the out tab and reloads it.
                startActivityForResult(intent, 0);
            }
        });

        // All three lists share this activity as their click listener.
        outListView.setOnItemClickListener(this);
        inListView.setOnItemClickListener(this);
        pendingListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Pending rows hide the state badge and show the booking intention. In and out rows show
        // the state and the current description.
        pendingAdapter = new TieredMedicalAdapter(this, false);
        pendingListView.setAdapter(pendingAdapter);

        inAdapter = new TieredMedicalAdapter(this, true);
        inListView.setAdapter(inAdapter);

        outAdapter = new TieredMedicalAdapter(this, true);
        outListView.setAdapter(outAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(26));
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        registerReceiver(tieredMedicalReceiver, filter);

        // All three requests start here. Only the pending one shows the progress dialog.
        loadPendingList(true);
        loadInList(true, false);
        loadOutList(true, false);
    }

    /**
     * On success the adapter's rows are replaced by the full list returned. On failure the message
     * is toasted, the refresh is finished as failed, and the old rows stay.
     */
    private void loadPendingList(boolean showProgress) {
        ApiRequest<List<ReferralBooking>> request = new PendingListRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<List<ReferralBooking>>() {
            @Override
            public void onSuccess(String code, String msg, List<ReferralBooking> data) {
                pendingAdapter.clear();
                pendingAdapter.addAll(data);
                pendingRefreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String code, String msg, int type) {
                showShortToastText(msg);
                pendingRefreshLayout.finishRefresh(false);
            }
        });
        request.executeWithProgress(showProgress);
    }

    /**
     * With refresh false, the next page is keyed by the create time of the last row shown. With no
     * row shown yet, it asks for the first page, as a refresh does.
     */
    private void loadInList(final boolean refresh, boolean showProgress) {
        // loadOutList builds the same request with false. That flag is the only difference between
        // the two requests.
        ReferralListRequest request = new ReferralListRequest(this, true);
        String lastCT = "";
        // Example: with 20 rows shown and refresh false, lastCT is the create time of row 19. With
        // refresh true, lastCT stays empty even when rows are shown.
        if (!refresh && inAdapter.getCount() > 0) {
            lastCT = inAdapter.getItem(inAdapter.getCount() - 1).getCreateTime();
        }
        request.queryByCreateTime(lastCT);
        request.setCallback(new ApiRequest.RequestCallback2<List<ReferralBooking>>() {
            @Override
            public void onSuccess(String code, String msg, List<ReferralBooking> data) {
                // Clearing happens in the callback, not before the request, so a failed refresh
                // keeps the old rows.
                if (refresh) {
                    inAdapter.clear();
                }
                inAdapter.addAll(data);
                // Example: a list of 15 rows passes false to setEnableLoadMore and one of 20 or more
                // passes true. When loading more, a page of 7 rows goes to
                // finishLoadMoreWithNoMoreData() and a full page of 20 goes to finishLoadMore().
                int pageSize = 20;
                inRefreshLayout.setEnableLoadMore(inAdapter.getCount() >= pageSize);
                if (refresh) {
                    inRefreshLayout.finishRefresh();
                } else {
                    // A page shorter than the page size means nothing follows, so the footer
                    // switches to its no-more-data state and stops offering load more.
                    if (data.size() < pageSize) {
                        inRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        inRefreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg, int type) {
                showShortToastText(msg);
                // The refresh flag captured when the request was built decides which indicator is
                // finished as failed.
                if (refresh) {
                    inRefreshLayout.finishRefresh(false);
                } else {
                    inRefreshLayout.finishLoadMore(false);
                }
            }
        });
        request.executeWithProgress(showProgress);
    }

    /**
     * Mirrors loadInList for the out tab, with the same page size of 20 and the same create-time
     * paging. Keep the two methods in step.
     */
    private void loadOutList(final boolean refresh, boolean showProgress) {
        ReferralListRequest request = new ReferralListRequest(this, false);
        String lastCT = "";
        if (!refresh && outAdapter.getCount() > 0) {
            lastCT = outAdapter.getItem(outAdapter.getCount() - 1).getCreateTime();
        }
        request.queryByCreateTime(lastCT);
        request.setCallback(new ApiRequest.RequestCallback2<List<ReferralBooking>>() {
            @Override
            public void onSuccess(String code, String msg, List<ReferralBooking> data) {
                if (refresh) {
                    outAdapter.clear();
                }
                outAdapter.addAll(data);
                int pageSize = 20;
                outRefreshLayout.setEnableLoadMore(outAdapter.getCount() >= pageSize);
                if (refresh) {
                    outRefreshLayout.finishRefresh();
                } else {
                    if (data.size() < pageSize) {
                        outRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        outRefreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg, int type) {
                showShortToastText(msg);
                if (refresh) {
                    outRefreshLayout.finishRefresh(false);
                } else {
                    outRefreshLayout.finishLoadMore(false);
                }
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the add or detail screen
        // leaves every list unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 0) {
                // Index 2 is the out tab, as fixed by the addTab order. This reload shows the
                // progress dialog.
                viewPager.setCurrentItem(2);
                loadOutList(true, true);
            } else if (data != null) {
                ReferralBooking bean = (ReferralBooking) data.getSerializableExtra("tieredMedicalBean");
                switch (requestCode) {
                    case 1:
                    {
                        // A booking that still carries the code stays pending and is updated in
                        // place. Any other code takes it off the pending list and reloads the in
                        // list from its first page. The adapter's remove matches by refId, so the
                        // returned copy finds the row shown.
                        if ("0126070".equals(bean.getMsgCode())) {
                            replaceItem(pendingAdapter, bean);
                        } else {
                            pendingAdapter.remove(bean);
                            loadInList(true, true);
                        }
                        break;
                    }
                    case 2: // 转入
                    {
                        replaceItem(inAdapter, bean);
                        break;
                    }
                    case 3: // 转出
                    {
                        replaceItem(outAdapter, bean);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches by refId and puts the returned copy at the same position. Only the first match is
     * replaced, and with no match the list is left unchanged. Example: with rows A, B, C and a
     * bean sharing B's refId, the loop stops at i = 1 and the list becomes A, new B, C.
     */
    private void replaceItem(TieredMedicalAdapter adapter, ReferralBooking bean) {
        for (int i = 0; i < adapter.getCount(); i++) {
            ReferralBooking item = adapter.getItem(i);
            if (item.getRefId().equals(bean.getRefId())) {
                adapter.remove(item);
                adapter.insert(bean, i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(tieredMedicalReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(view.getContext(), TieredMedicalDetailActivity.class);
        // The tapped booking goes out under the extra key that onActivityResult reads back.
        intent.putExtra("tieredMedicalBean", (ReferralBooking)adapterView.getItemAtPosition(i));
        // The request code records which list the row came from: 1 pending, 2 in, 3 out.
        if (adapterView == pendingListView) {
            startActivityForResult(intent, 1);
        } else if (adapterView == inListView) {
            startActivityForResult(intent, 2);
        } else if (adapterView == outListView) {
            startActivityForResult(intent, 3);
        }
    }

    private static class TieredMedicalAdapter extends ArrayAdapter<ReferralBooking> {
        private UserConfig urlHelper;
        private boolean showDesc;

        /**
         * Overrides ArrayAdapter.remove to match by refId instead of equals, so a copy returned
         * from another screen removes the row shown for it. Only the first match is removed.
         */
        @Override
        public void remove(ReferralBooking object) {
            for (int i = 0; i < getCount(); i++) {
                ReferralBooking item = getItem(i);
                if (item.getRefId().equals(object.getRefId())) {
                    super.remove(item);
                    break;
                }
            }
        }

        private class ViewHolder {
            ImageView avatarView;
            TextView nameView, timeView, descView, stateView;
        }

        private LayoutInflater inflater;
        /**
         * Indexed by the booking status parsed as an int. Indices 0 to 3 are listed, and 2 and 3
         * share the red shape.
         */
        private static final int[] stateBackgrounds = new int[] {R.drawable.yb_corner_green_shap, R.drawable.yb_corner_blue_shap, R.drawable.yb_corner_red_shap, R.drawable.yb_corner_red_shap};
        private TieredMedicalAdapter(Context context, boolean showDesc) {
            super(context, R.layout.item_tiered_medical);
            this.showDesc = showDesc;
            inflater = LayoutInflater.from(context);
            urlHelper = UserConfig.getInstance();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A new row view is inflated, its children are cached in a ViewHolder stored as the
            // tag, and it passes through AutoLayoutUtils.layoutView once. A recycled view takes
            // its holder back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_tiered_medical, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (ImageView)view.findViewById(R.id.img_patient);
                viewHolder.nameView = (TextView)view.findViewById(R.id.tv_patient_name);
                viewHolder.timeView = (TextView)view.findViewById(R.id.tv_time);
                viewHolder.descView = (TextView)view.findViewById(R.id.tv_desc);
                viewHolder.stateView = (TextView)view.findViewById(R.id.tv_state);
                view.setTag(viewHolder);
                AutoLayoutUtils.layoutView(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ReferralBooking bean = getItem(i);
            // Both branches set the state view's visibility, so a recycled row never keeps a
            // setting from its previous booking.
            if (showDesc) {
                viewHolder.stateView.setVisibility(View.VISIBLE);
                viewHolder.descView.setText(bean.getCurDesc());
            } else {
                viewHolder.stateView.setVisibility(View.GONE);
                viewHolder.descView.setText(getContext().getString(R.string.yb_tiered_medical_zz_intention) + "：" + bean.getIntBookTypeValue());
            }
            // 0 is the fallback passed to parseIntOrDefault. Example: status "2" selects the red
            // background and the third entry of the state string array.
            int stateIdx = DeviceUtils.parseIntOrDefault(bean.getStatus(), 0);
            viewHolder.stateView.setBackgroundResource(stateBackgrounds[stateIdx]);
            viewHolder.stateView.setText(DeviceUtils.getArrayItem(getContext(), R.array.yb_tired_medical_state, stateIdx));
            viewHolder.nameView.setText(bean.getPatientName());
            viewHolder.timeView.setText(DateUtils.formatRelativeString(bean.getCurTime(), true));
            // The avatar URL is built from the patient id and avatar value. The default patient
            // drawable is passed to ImageLoader along with it.
            String url = urlHelper.getDownloadUrl(bean.getPatientId(), 0, bean.getPatientAvatar());
            ImageLoader.loadImage(viewHolder.avatarView, url, R.drawable.yb_default_patient);
            return view;
        }
    }
}
