/*
 * Lets the user pick a reply template from one of two tabs, each a list filled from the same
 * template request. The response map is split by key into the two tab adapters, and a missing key
 * leaves that tab empty. Choosing a template returns its content to the caller as the "content"
 * extra; the settings button opens the template settings screen, and a RESULT_OK from it reloads
 * both tabs.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.NetworkUtils;
import app.http.request.ApiRequest;

import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.TemplateItem;
import com.zenvator.doctor.api.TemplateListTask;
import com.zenvator.doctor.adapter.TextListAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.center.TemplateSettingActivity;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.TabLayout;

import java.util.List;
import java.util.Map;

public class TemplateReplyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView leftButton;
    private TextView rightButton;
    private ListView orderList;
    private ListView illnessList;
    private EmptyLayout orderEmptyLayout;
    private EmptyLayout illnessEmptyLayout;
    private TextListAdapter orderAdapter;
    private TextListAdapter illnessAdapter;

    @Override
    protected int getLayoutId() {
        // The shared tab layout and view pager are used, and the two tab pages are built in code
        // in initViews.
        return R.layout.activity_fixed_tablayout_and_vp;
    }

    @Override
    protected void initData() {
        // Relies on initViews having run first, since it uses the title button and the two list
        // views found there.
        rightButton.setText(R.string.consult_setting_template);
        orderAdapter = new TextListAdapter(this);
        orderList.setAdapter(orderAdapter);
        illnessAdapter = new TextListAdapter(this);
        illnessList.setAdapter(illnessAdapter);
        loadData();
    }

    private void loadData() {
        ApiRequest<Map<String, List<TemplateItem>>> api = new TemplateListTask(this);
        api.setCallback(new ApiRequest.RequestCallback2<Map<String, List<TemplateItem>>>() {
            @Override
            public void onFailure(String code, String message, int errorCode) {
                showShortToastText(message);
            }

            @Override
            public void onSuccess(String code, String message, Map<String, List<TemplateItem>> result) {
                // Both adapters are cleared on every response, so a reload with a missing key
                // leaves that tab empty instead of keeping old items.
                orderAdapter.clear();
                if (result.containsKey("YuYue")) {
                    orderAdapter.addAll(result.get("YuYue"));
                }
                illnessAdapter.clear();
                if (result.containsKey("BingQing")) {
                    illnessAdapter.addAll(result.get("BingQing"));
                }
            }
        });
        api.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // Both empty layouts are redrawn in the post-request hook, whichever list the
                // response filled.
                orderEmptyLayout.invalidate();
                illnessEmptyLayout.invalidate();
            }
        });
        api.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.consult_reply_template, false);
        leftButton = (TextView) findViewById(R.id.tvLeft);
        leftButton.setVisibility(View.VISIBLE);
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setVisibility(View.VISIBLE);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each page is inflated from the same list layout, so its list and empty view are found
        // inside that page view and not through the activity.
        View view = inflater.inflate(R.layout.layout_list, viewPager, false);
        orderList = (ListView) view.findViewById(R.id.list);
        orderEmptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        orderEmptyLayout.setEmptyText(R.string.template_book_no_data);
        orderList.setEmptyView(orderEmptyLayout);
        View illnessView = inflater.inflate(R.layout.layout_list, viewPager, false);
        illnessList = (ListView) illnessView.findViewById(R.id.list);
        illnessEmptyLayout = (EmptyLayout) illnessView.findViewById(R.id.emptyLayout);
        illnessEmptyLayout.setEmptyText(R.string.template_state_no_data);
        illnessList.setEmptyView(illnessEmptyLayout);
        // The tabs follow the order they are added: order replies first, then illness replies.
        adapter.addTab(getString(R.string.order_reply), view);
        adapter.addTab(getString(R.string.illness_reply), illnessView);
    }

    @Override
    protected void initEvents() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        orderEmptyLayout.setOnNetBrokenClickListener(this);
        illnessEmptyLayout.setOnNetBrokenClickListener(this);
        orderList.setOnItemClickListener(this);
        illnessList.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            // The settings screen opens only while the device is connected; otherwise a toast is
            // shown and nothing starts.
            if (!NetworkUtils.isConnected(this)) {
                showShortToast(R.string.yb_net_connect_failure_toast);
                return;
            }
            startActivityForResult(new Intent(this, TemplateSettingActivity.class), 0);
        } else if (v == leftButton) {
            finish();
        } else if (v == orderEmptyLayout || v == illnessEmptyLayout) {
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked list is made non-clickable before the chosen content is returned.
        parent.setClickable(false);
        Intent intent = new Intent();
        intent.putExtra("content", ((TemplateItem) parent.getItemAtPosition(position)).getContent());
        setResult(RESULT_OK, intent);
        finish();
    }
}
