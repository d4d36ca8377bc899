/*
 * Shows the consultation advice for the patient whose id is passed in the "patientId" extra.
 * loadData fetches the list when the screen starts and again each time the empty layout's
 * network-error click fires. Because a success clears the adapter before adding, a retry replaces
 * the list instead of appending to it. A failure shows the server message, and a cancelled request
 * invalidates the empty layout so it redraws.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.view.View;
import android.widget.ListView;

import app.http.request.ApiRequest;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.FollowUpListTask;
import com.zenvator.doctor.adapter.AdviceAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.ConsultationInfo;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

// 会诊建议列表
public class ConsultAdviceListActivity extends BaseActivity {

    private ListView listView;
    private EmptyLayout emptyLayout;
    private AdviceAdapter adapter;
    /**
     * Taken from the intent in initData. It must be set before loadData runs, because each request
     * reads it.
     */
    private String patientId;

    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patientId");

        adapter = new AdviceAdapter(this);
        listView.setAdapter(adapter);

        // Called after the adapter is attached, so the success callback always has an adapter to
        // fill.
        loadData();
    }

    private void loadData() {
        FollowUpListTask task = new FollowUpListTask(this);
        task.putPatientId(patientId);
        task.setCallback(new ApiRequest.RequestCallback2<List<ConsultationInfo>>() {

            @Override
            public void onFailure(String requestId, String errMsg, int errCode) {
                showShortToastText(errMsg);
            }

            @Override
            public void onSuccess(String requestId, String errMsg, List<ConsultationInfo> datas) {
                adapter.clear();
                adapter.addAll(datas);
            }
        });
        task.setOnPostRequestListener(new ApiRequest.PostRequestListener() {

            @Override
            public void onCancel() {
                // Only a cancelled request asks the empty layout to redraw. Success and failure
                // have no follow-up here.
                emptyLayout.invalidate();
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_ad_advice, true);

        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_advice);
        listView.setEmptyView(emptyLayout);
        // Adds a blank header row that cannot be selected, placed above the first advice item.
        // Positions the ListView reports are therefore shifted by one.
        View headerView = new View(this);
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_divider_high;
    }
}
