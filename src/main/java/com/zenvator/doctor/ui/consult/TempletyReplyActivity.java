/*
 * Lets the user pick a reply template from one of two lists, yuyue and bingqing, shown one at a
 * time by the radio group. Both lists are loaded from the server in a single request on every
 * onStart, and again after the settings screen returns OK. Tapping an item returns its content
 * with RESULT_OK and closes the screen. The left title view just closes, and the right one opens
 * template settings only when a network is available.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.template.TemplateRequest;
import com.zenvator.doctor.bean.TemplateBean;
import com.zenvator.doctor.ui.adapter.TemplateAdapter;
import com.zenvator.doctor.ui.center.TemplateSettingActivity;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

/**
 * 描述：模版回复
 */
public class TempletyReplyActivity extends YibaoActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView leftView;
    private TextView rightView;

    private RadioGroup radioGroup;

    /**
     * Each tab is a layout holding its own list and empty view, reached through that layout.
     */
    private View yuyueLayout;
    private ListView yuyueList;
    private TemplateAdapter yuyueAdapter;

    private View bingqingLayout;
    private ListView bingqingList;
    private TemplateAdapter bingqingAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply_templety;
    }

    @Override
    protected void initView() {
        initTitle(R.string.consult_reply_template, false);
        leftView = (TextView) findViewById(R.id.tvLeft);
        leftView.setVisibility(View.VISIBLE);
        rightView = (TextView) findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        yuyueLayout = findViewById(R.id.ll_yy);
        // The lookup is scoped to yuyueLayout because both layouts contain views with the IDs
        // R.id.list and R.id.tv_empty. An activity-level lookup would find only one of them.
        yuyueList = (ListView) yuyueLayout.findViewById(R.id.list);
        TextView yuyueEmptyView = (TextView) yuyueLayout.findViewById(R.id.tv_empty);
        yuyueEmptyView.setText(R.string.templat_setting_data_null_toast_1);
        // With its empty view set, each list shows its own message whenever its adapter has no
        // items.
        yuyueList.setEmptyView(yuyueEmptyView);
        bingqingLayout = findViewById(R.id.ll_bq);
        bingqingList = (ListView) bingqingLayout.findViewById(R.id.list);
        TextView bingqingEmptyView = (TextView) bingqingLayout.findViewById(R.id.tv_empty);
        bingqingEmptyView.setText(R.string.templat_setting_data_null_toast_2);
        bingqingList.setEmptyView(bingqingEmptyView);
    }

    @Override
    protected void initData() {
        rightView.setText(R.string.consult_setting_template);
        yuyueAdapter = new TemplateAdapter(this);
        bingqingAdapter = new TemplateAdapter(this);
        yuyueList.setAdapter(yuyueAdapter);
        bingqingList.setAdapter(bingqingAdapter);
    }

    @Override
    protected void initListener() {

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        yuyueList.setOnItemClickListener(this);
        bingqingList.setOnItemClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each layout is visible only while its own radio ID is checked; any other ID
                // hides both.
                yuyueLayout.setVisibility(checkedId == R.id.rb_yy ? View.VISIBLE : View.GONE);
                bingqingLayout.setVisibility(checkedId == R.id.rb_bq ? View.VISIBLE : View.GONE);
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v == rightView) {
            // When offline, a toast is shown and the settings screen is not opened.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(R.string.yb_net_connect_failure_toast);
                return;
            }
            Intent intent = new Intent(v.getContext(), TemplateSettingActivity.class);
            startActivityForResult(intent, 100);
        } else if (v == leftView) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the settings screen returns OK. onStart also reloads whenever the screen
        // comes back to the foreground.
        if (requestCode == 100 && resultCode == RESULT_OK)
            loadTemplates();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on every onStart fetches the lists both on first display and on each return to
        // this screen.
        loadTemplates();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabling clicks on the tapped list blocks a second tap on it from setting another
        // result before finish takes effect.
        parent.setClickable(false);
        Intent intent = new Intent();
        // The item is read from the tapped list's own adapter, so one handler serves both lists.
        intent.putExtra("content", ((TemplateBean) parent.getAdapter().getItem(position)).getContent());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadTemplates(){
        TemplateRequest request = new TemplateRequest(this);
        request.setOnResultCallback(new ApiCallbacks.ResultCallback<Map<String, List<TemplateBean>>>() {
            @Override
            public void onSuccess(String tag, String message, Map<String, List<TemplateBean>> beanList) {
                // Each adapter is cleared before it is filled, so a missing key leaves that list
                // empty with its empty view showing. For example, a map holding only "YuYue"
                // empties the bingqing list.
                yuyueAdapter.clear();
                if (beanList.containsKey("YuYue"))
                    yuyueAdapter.addAll(beanList.get("YuYue"));
                bingqingAdapter.clear();
                if (beanList.containsKey("BingQing"))
                    bingqingAdapter.addAll(beanList.get("BingQing"));
            }

            @Override
            public void onFailure(String tag, String message, int errorCode) {
                showToast(message);
            }
        });
        // Every template load, including each onStart reload, passes true to execute.
        request.execute(true);
    }
}
