/*
 * Shows one report-read message, passed in the intent as a serialized MsgBean: source
 * organization, patient, apply time and, depending on the message code, either accept and refuse
 * buttons or the recorded outcome. Both buttons open DealReportReadActivity under request code
 * 100, with refuse adding isRefuse, and a RESULT_OK from that screen is passed on to this screen's
 * caller before it finishes. Tapping the health record opens the record detail screen only when
 * the network is available. A receiver registered in initData and unregistered in onDestroy swaps
 * in an updated MsgBean from a timeout broadcast for the same business id and redraws the outcome
 * views.
 */
package com.zenvator.doctor.ui.msg.reportread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.ReportReadMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.ui.consult.HealthRecordDetailActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.NetworkUtils;

public class ReportReadMsgDetailsActivity extends YibaoActivity implements View.OnClickListener {

    private LinearLayout healthRecordLayout;
    private TextView patientNameText;
    private TextView orgNameText;
    private MsgBean msgBean;
    private TextView applyTimeText;
    private TextView descText;
    public LinearLayout dealContentLayout;
    public TextView dealDescText;
    public LinearLayout refuseReasonLayout;
    public TextView refuseReasonText;
    public TextView dealTimeText;
    private LinearLayout dealLayout;
    public TextView refuseText;
    public TextView applyText;
    /**
     * Parsed content of msgBean; it is replaced together with msgBean when a timeout broadcast
     * arrives, so the two stay in step.
     */
    private ReportReadMsgContent msgContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_read_msg_details;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.report_read_title, true);
        patientNameText = (TextView) findViewById(R.id.tv_patient_name);
        orgNameText = (TextView) findViewById(R.id.tv_org_name);
        healthRecordLayout = (LinearLayout) findViewById(R.id.ll_health_record);
        descText = (TextView) findViewById(R.id.tv_desc);
        applyTimeText = (TextView) findViewById(R.id.tv_apply_time);
        dealContentLayout = (LinearLayout) findViewById(R.id.ll_deal_content);
        dealDescText = (TextView) findViewById(R.id.tv_deal_desc);
        refuseReasonLayout = (LinearLayout) findViewById(R.id.ll_refuse_reason);
        refuseReasonText = (TextView) findViewById(R.id.tv_refuse_reason);
        dealTimeText = (TextView) findViewById(R.id.tv_deal_time);
        dealLayout = (LinearLayout) findViewById(R.id.ll_deal);
        refuseText = (TextView) findViewById(R.id.tv_refuse);
        applyText = (TextView) findViewById(R.id.tv_apply);
    }

    @Override
    protected void initData() {
        // Paired with unregisterTimeoutReceiver in onDestroy, which ties the receiver to this
        // activity's lifetime.
        registerTimeoutReceiver();
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        // The cast requires the message content object to be a ReportReadMsgContent; any other
        // type throws ClassCastException here.
        msgContent = (ReportReadMsgContent) msgBean.getMsgContentObj();
        orgNameText.setText(String.format(getString(R.string.yb_from), msgContent.getOrgShortName()));
        descText.setText(String.format(getString(R.string.report_read_msg_dec), msgContent.getPatientName()));
        applyTimeText.setText(DateUtils.formatDate(msgContent.getApplyTime(), false));
        patientNameText.setText(msgContent.getPatientName());
        refreshViews();
    }

    @Override
    protected void initListeners() {
        healthRecordLayout.setOnClickListener(this);
        refuseText.setOnClickListener(this);
        applyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Accept and refuse share request code 100, so onActivityResult handles both the same way;
        // only the isRefuse extra tells them apart.
        if (v == applyText) {
            Intent intent = new Intent(this, DealReportReadActivity.class);
            intent.putExtra("msgBean", msgBean);
            startActivityForResult(intent, 100);
        } else if (v == refuseText) {
            Intent intent = new Intent(this, DealReportReadActivity.class);
            intent.putExtra("isRefuse", true);
            intent.putExtra("msgBean", msgBean);
            startActivityForResult(intent, 100);
        } else if (v == healthRecordLayout) {
            // When there is no connection, a toast is shown and the detail screen is not opened.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(R.string.yb_net_connect_failure_toast);
                return;
            }
            Intent intent = new Intent(this, HealthRecordDetailActivity.class);
            intent.putExtra("title", getString(R.string.report_read_details_title));
            intent.putExtra("patientId", msgContent.getPatientId());
            intent.putExtra("id", msgContent.getHealthRecordId());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The returned intent is passed through as it is, so the caller sees whatever
            // DealReportReadActivity reported.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void refreshViews() {
        // For code 0000000 the action buttons show. Any other code hides them and shows the stored
        // description and creation time, plus the refuse reason for code 0000001.
        if ("0000000".equals(msgBean.getMsgCode())) {
            dealLayout.setVisibility(View.VISIBLE);
        } else {
            dealLayout.setVisibility(View.GONE);
            dealContentLayout.setVisibility(View.VISIBLE);
            dealDescText.setText(msgBean.getMsgDesc());
            dealTimeText.setText(DateUtils.formatDate(msgBean.getCreateTime(), false));
            if ("0000001".equals(msgBean.getMsgCode())) {
                refuseReasonLayout.setVisibility(View.VISIBLE);
                refuseReasonText.setText(msgContent.getRefuse());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterTimeoutReceiver();
    }

    public BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action string must match the one added in registerTimeoutReceiver.
            if ("com.zenvator.doctor.gyt.push.report.read.timeout".equals(intent.getAction())) {
                MsgBean newMsgBean = (MsgBean) intent.getSerializableExtra("msgBean");
                // Only a bean with the same business id as the one on screen is applied;
                // broadcasts for other messages are ignored.
                if (newMsgBean != null && msgBean.getBizId() == newMsgBean.getBizId()) {
                    msgBean = newMsgBean;
                    msgContent = (ReportReadMsgContent) msgBean.getMsgContentObj();
                    refreshViews();
                }
            }
        }
    };

    private void registerTimeoutReceiver() {
        IntentFilter filter = new IntentFilter();
        //报告解读申请超时
        filter.addAction("com.zenvator.doctor.gyt.push.report.read.timeout");
        // From TIRAMISU on, the export flag is passed at registration; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timeoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timeoutReceiver, filter);
        }
    }

    private void unregisterTimeoutReceiver() {
        // Relies on initData having registered the receiver; Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered.
        if (timeoutReceiver != null) {
            unregisterReceiver(timeoutReceiver);
        }
    }
}
