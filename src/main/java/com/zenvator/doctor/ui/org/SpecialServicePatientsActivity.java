/*
 * Lists the patients enrolled in one special service of an organization and reloads that list when
 * a matching push broadcast arrives. Both orgId and the SpecialService come from the launching
 * intent, and every load and the instructions link use them, so the screen cannot work without the
 * "specialService" extra. The broadcast receiver is registered in initData and unregistered in
 * onDestroy, which pairs the two calls. The right-hand title text opens the service instructions
 * as a web page built from the user's stored server address.
 */
package com.zenvator.doctor.ui.org;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.gradetreat.SpecialServicePatientListRequest;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.SpecialService;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.consult.PatientDetailsActivity;
import com.zenvator.doctor.adapter.PatientListAdapter;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class SpecialServicePatientsActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PatientListAdapter adapter;
    private String orgId;
    /**
     * Required: loadPatients and the instructions click both call getServiceId on it, so a missing
     * extra throws NullPointerException.
     */
    private SpecialService specialService;
    private TextView rightText;

    @Override
    protected void initViews() {
        setTitleRes(R.string.special_service_patients, true);

        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.yb_service_instructions);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_txfw_patient);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        adapter = new PatientListAdapter(this, true);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        // The cast requires the extra to have been stored as a SpecialService. A missing extra
        // yields null here.
        specialService = (SpecialService) intent.getSerializableExtra("specialService");

        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens only to the push action derived from code 21. Any such broadcast
        // triggers a reload without a progress dialog.
        intentFilter.addAction(UserConfig.getPushAction(21));
        // Registered here and released in onDestroy. Moving one call without the other would leak
        // the receiver or unregister one that was never registered.
        registerReceiver(refreshReceiver, intentFilter);

        loadPatients(true);
    }

    @Override
    protected void initEvents() {
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpecialServicePatientsActivity.this, LoadUrlActivity.class);
                intent.putExtra("title", getString(R.string.yb_service_instructions));
                // The URL starts from the user's stored "ip_port" value, then adds orgId and the
                // service id as query parameters.
                intent.putExtra("url", getUserManager().getUserValue("ip_port") + "yibao-h5/serviceDetail/?orgId=" + orgId + "&packageId=" + specialService.getServiceId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPatients(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(parent.getContext(), PatientDetailsActivity.class);
                i.putExtra("patient", (PatientInfo) parent.getItemAtPosition(position));
                startActivity(i);
            }
        });
    }

    /**
     * Created with the activity instance, so it already exists when initData registers it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPatients(false);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registration in initData; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was not registered.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 加载患者列表
     *
     * @param showProgress 显示进度
     */
    private void loadPatients(boolean showProgress) {
        SpecialServicePatientListRequest request = new SpecialServicePatientListRequest(this);
        request.addServiceParams(orgId, specialService.getServiceId());
        request.setCallback(new ApiRequest.RequestCallback2<List<PatientInfo>>() {
            @Override
            public void onSuccess(String msgKey, String msgShow, List<PatientInfo> objects) {
                adapter.clear();
                adapter.addAll(objects);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String msgKey, String msgShow, int errorType) {
                // The indicator is stopped first, so it closes for every error type, including
                // those that show nothing.
                refreshLayout.finishRefresh(false);

                // Only error types 2001 and 2002 show the message, and 2002 also closes the
                // screen. Every other type fails silently.
                if (errorType == 2001) {
                    showShortToastText(msgShow);
                } else if (errorType == 2002) {
                    showShortToastText(msgShow);
                    finish();
                }
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }
}
