/*
 * Handles report-reading request messages for the shared message screen, giving it biz type 20 and
 * its title and answering its accept, view-record and refuse actions. Accept and refuse both open
 * DealReportReadActivity with request code 0, and refuse adds the isRefuse flag. The result
 * returned from there decides whether the patient's health record detail opens next.
 */
package com.zenvator.doctor.ui.msg.reportread;

import android.content.Intent;

import app.util.NetworkUtils;

import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.healthrecord.HealthRecordDetailActivity;
import com.zenvator.doctor.ui.msg.HandleMsgActivity;

/**
 * 处理报告解读申请
 */

public class ReportReadMsgActivity extends HandleMsgActivity {


    @Override
    protected int getBizType() {
        return 20;
    }

    @Override
    protected int getTitleRes() {
        return R.string.msg_report;
    }


    @Override
    protected void onAccept(MsgBean info) {
        Intent intent = new Intent(this, DealReportReadActivity.class);
        intent.putExtra("msgBean", info);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onViewRecord(MsgBean info) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showShortToast(R.string.yb_net_connect_failure_toast);
        } else {
            PatientApplyInfo content = (PatientApplyInfo) info.getMsgContentObj();
            Intent intent = new Intent(this, HealthRecordDetailActivity.class);
            intent.putExtra("patientId", content.getPatientId());
            intent.putExtra("id", content.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onRefuse(MsgBean info) {
        Intent intent = new Intent(this, DealReportReadActivity.class);
        intent.putExtra("isRefuse", true);
        intent.putExtra("msgBean", info);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. DealReportReadActivity always attaches the msgBean
        // extra with that code, so for its results data is not null here.
        if (resultCode == RESULT_OK) {
            MsgBean bean = (MsgBean) data.getSerializableExtra("msgBean");
            // Only a returned message whose code is exactly "0000002" leads on to the record
            // detail; any other code just returns to this list.
            if ("0000002".equals(bean.getMsgCode())) {
                PatientApplyInfo content = (PatientApplyInfo) bean.getMsgContentObj();
                Intent intent = new Intent(this, HealthRecordDetailActivity.class);
                intent.putExtra("patientId", content.getPatientId());
                intent.putExtra("id", content.getId());
                startActivity(intent);
            }
        }

    }
}
