/*
 * Lists the doctor's practice organisations in a swipe-menu list, with the first-practice
 * organisation at position 0, then the others, and any organisation still in review shown in a
 * list header above them. loadData fetches all of it in one request and rebuilds the header, swipe
 * state and rows from the result; it runs at start and again when the edit screen returns OK. A
 * doctorId extra puts the screen in viewing mode with swiping off; without it, the first row's
 * swipe menu opens FirstPracticeActivity for that organisation. A receiver registered in initData
 * and unregistered in onDestroy closes the screen on certain broadcast values.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DepartmentCategory;
import com.zenvator.doctor.api.PracticeInstitutionRequest;
import com.zenvator.widget.swipemenulistview.MenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.http.request.ApiRequest;

/**
 * 我执业的机构
 */
public class PracticeOrgActivity extends BaseActivity {

    private SwipeMenuListView listView;
    /**
     * Null when the extra is absent; swiping is enabled only when this is null or empty.
     */
    private String doctorId;// 传进来时为查看模式
    private PracticeOrgAdapter orgAdapter;

    /**
     * Inflated once and then added to or removed from the list as the in-review state changes.
     */
    private View headerView;
    private TextView oneLevelNameView;
    private TextView secLevelNameView;
    private TextView inReviewView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_org;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.practicing_org, true);
        listView = (SwipeMenuListView) findViewById(R.id.lv_practice_org);

        // Inflated against the list for layout params but not attached; addHeaderView attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_practice_org, listView, false);
        oneLevelNameView = (TextView) headerView.findViewById(R.id.tvOneLevelName);
        secLevelNameView = (TextView) headerView.findViewById(R.id.tvSecLevelName);
        inReviewView = (TextView) headerView.findViewById(R.id.tvInReView);
    }

    @Override
    protected void initData() {
        doctorId = getIntent().getStringExtra("doctorId");

        // Hidden until a response reports an organisation in review.
        inReviewView.setVisibility(View.GONE);
        orgAdapter = new PracticeOrgAdapter(this);
        // The header is added before setAdapter, and the false flag keeps it from being
        // selectable; onSuccess removes it and adds it back only when something is in review.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(orgAdapter);

        { // 注册一条触发个人认证信息状态变化的广播
            // Registered here and unregistered in onDestroy, so the receiver lives as long as the
            // activity.
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.zenvator.doctor.gyt.profile.status.change");
            registerReceiver(statusReceiver, intent);
        }

        loadData();
    }

    @Override
    protected void initEvents() {
        //设置创建器
        MenuCreator creator = new MenuCreator() {

            @Override
            public List<SwipeMenuItem> createMenuItems(int position, int viewType) {
                List<SwipeMenuItem> list = new ArrayList<>();
                // Only position 0 gets a menu item; every other position gets an empty list.
                if (position == 0) {// 首个执业机构才可以修改
                    SwipeMenuItem editItem = new SwipeMenuItem();
                    editItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // Width and title size pass through the auto-layout scaling helpers so they
                    // follow the scaled design sizes.
                    editItem.setWidth(AutoLayoutUtils.scaleHeight(PracticeOrgActivity.this, 30));
                    editItem.setTitle(PracticeOrgActivity.this.getString(R.string.yb_modify));
                    editItem.setTitleSize(AutoLayoutUtils.scaleFloat(PracticeOrgActivity.this, 34.0F));
                    editItem.setTitleColor(Color.WHITE);
                    editItem.setId(1);
                    list.add(editItem);
                }
                return list;
            }
        };
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menu) {
                Intent intent = new Intent(PracticeOrgActivity.this, FirstPracticeActivity.class);
                // Whatever position or item is clicked, item 0, the first-practice organisation,
                // is sent to the edit screen, cast to Serializable for the extra.
                intent.putExtra("firstPractice", (Serializable) orgAdapter.getItem(0));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//修改第一执业机构成功,需要重新获取执业机构
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(statusReceiver);
    }

    /**
     * 加载执业机构详情
     */
    private void loadData() {
        // The doctor id, which may be null, goes with the request; the result map is read for
        // firstPractice, inReview and otherPractice.
        ApiRequest<Map<String, Object>> request = new PracticeInstitutionRequest(this, doctorId);
        request.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {
            @Override
            public void onFailure(String code, String message, int httpCode) {
                showShortToastText(message);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String tag, String message, Map<String, Object> result) {
                // Header, swipe state and rows are all reset on each success, so a reload after
                // editing rebuilds the screen from the new result alone.
                inReviewView.setVisibility(View.GONE);
                listView.removeHeaderView(headerView);
                // Swiping is allowed only without a doctorId; an in-review organisation turns it
                // off again below.
                listView.setSwipeEnabled(TextUtils.isEmpty(doctorId));
                orgAdapter.clear();
                DepartmentCategory firstPractice = (DepartmentCategory) result.get("firstPractice");
                DepartmentCategory inReview = (DepartmentCategory) result.get("inReview");
                ArrayList<DepartmentCategory> otherPractice = (ArrayList<DepartmentCategory>) result.get("otherPractice");
                // Added first so it is adapter position 0, where getView shows the first-practice
                // badge and the menu creator offers modify; when it is null, the first other
                // organisation takes that position instead.
                if (null != firstPractice) {
                    orgAdapter.add(firstPractice);
                }
                if (inReview != null) {
                    inReviewView.setVisibility(View.VISIBLE);
                    oneLevelNameView.setText(inReview.getOneLevelName());
                    secLevelNameView.setText(inReview.getSecLevelName());

                    // The header goes back above the rows, and swiping stays off while an
                    // organisation is in review.
                    listView.addHeaderView(headerView, null, false);
                    listView.setSwipeEnabled(false);
                }

                // Other organisations follow the first one; a null or empty list adds nothing.
                if (otherPractice != null && otherPractice.size() > 0) {
                    orgAdapter.addAll(otherPractice);
                }
            }
        });
        request.executeWithProgress(true);
    }

    // 监听个人认证信息是否被删除
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The screen finishes on status "3" or on a comma-separated type list holding "0" or
            // "2"; for example, type "1,2" splits into "1" and "2" and finishes on "2".
            String status = intent.getStringExtra("status");
            if ("3".equals(status)) {
                finish();
            }

            String types = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(types)) {// 个人认证信息/个人执业信息被删除
                String[] arr = types.split(",");
                for (String t : arr) {
                    if ("0".equals(t)
                            || "2".equals(t)) {
                        finish();
                        // One match is enough, so the loop stops there.
                        break;
                    }
                }
            }
        }
    };

    /**
     * 执业机构列表适配器
     */
    private static class PracticeOrgAdapter extends ArrayAdapter<DepartmentCategory> {
        private LayoutInflater inflater;

        private PracticeOrgAdapter(Context context) {
            // getView is overridden, so rows do not come from the resource id given to the
            // superclass.
            super(context,  R.layout.item_practice_org);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PracticeOrgItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_practice_org, parent, false);

                holder = new PracticeOrgItemViewHolder();
                holder.oneLevelNameView = (TextView) convertView.findViewById(R.id.tvOneLevelName);
                holder.secLevelNameView = (TextView) convertView.findViewById(R.id.tvSecLevelName);
                holder.firstPracticeView = (TextView) convertView.findViewById(R.id.tvFirstPractice);
                convertView.setTag(holder);

                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (PracticeOrgItemViewHolder) convertView.getTag();
            }

            DepartmentCategory org = getItem(position);
            holder.oneLevelNameView.setText(org.getOneLevelName());
            // Visibility is set on every bind because a recycled row still has the previous row's
            // state; an empty second-level name hides the view.
            if (TextUtils.isEmpty(org.getSecLevelName())) {
                holder.secLevelNameView.setVisibility(View.GONE);
            } else {
                holder.secLevelNameView.setVisibility(View.VISIBLE);
                holder.secLevelNameView.setText(org.getSecLevelName());
            }
            // The first-practice badge appears only at position 0, and is reset on every bind for
            // the same recycling reason.
            holder.firstPracticeView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private static class PracticeOrgItemViewHolder {
            TextView oneLevelNameView;
            TextView secLevelNameView;
            TextView firstPracticeView;
        }
    }
}
