/*
 * Shows the details of an application message passed in by the caller and lets the user accept it,
 * refuse it with a reason, or open the patient's health record. initData reads the message from
 * the intent and fills the text views that initViews looked up. Either decision goes through
 * submitAudit, which sends a VipMsgHandleRequest. On success the handled message is returned to
 * the caller with RESULT_OK and the screen closes.
 */
package com.zenvator.doctor.ui.msg.vip;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.msg.VipMsgHandleRequest;
import com.zenvator.doctor.bean.VipApplyContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.ui.consult.HealthRecordActivity;
import com.zenvator.net.ApiCallbacks;
import com.zenvator.utils.DateUtils;

public class VipMsgDetailActivity extends YibaoActivity implements View.OnClickListener {

    private TextView tvPatientName;
    private TextView tvContent;
    private TextView tvTime;
    private LinearLayout llHealth;
    private TextView tvRefuse;
    private TextView tvAccept;
    private EditText etReason;
    /**
     * The message received from the caller; the same object is sent in the request and returned on
     * success.
     */
    private MsgBean msgBean;
    private VipApplyContent msgContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_msg_detail;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.msg_gx, true);
        tvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        llHealth = (LinearLayout) findViewById(R.id.ll_health);
        tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        tvAccept = (TextView) findViewById(R.id.tv_accept);
        etReason = (EditText) findViewById(R.id.et_reason);
    }

    @Override
    protected void initData() {
        // The caller must put a MsgBean under "msgBean" whose content object is a VipApplyContent,
        // because the cast and the calls below depend on both.
        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        msgContent = (VipApplyContent) msgBean.getMsgContentObj();
        tvPatientName.setText(msgContent.getPatientName());
        tvContent.setText(msgContent.getBizDescription());
        tvTime.setText(DateUtils.formatDate(msgContent.getApplyTime(), false));
    }

    @Override
    protected void initListeners() {
        llHealth.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        tvAccept.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by reference against the views stored in initViews.
        if (view == llHealth) {
            Intent mIntent = new Intent(this, HealthRecordActivity.class);
            // The health record screen is keyed only by the patient id taken from the application
            // content.
            mIntent.putExtra("patient_id", msgContent.getPatientId());
            startActivity(mIntent);
        } else if (view == tvRefuse) {
            // The flag means refuse: true here, false for accept.
            submitAudit(true);
        } else if (view == tvAccept) {
            submitAudit(false);
        }
    }

    /**
     * A refusal requires a non-empty reason; an acceptance is sent with an empty one.
     */
    private void submitAudit(boolean refuse) {
        String mReason = "";
        if (refuse) {
            mReason = etReason.getText().toString().trim();
            if (TextUtils.isEmpty(mReason)) {
                showToast(R.string.yb_refuse_hint);
                return;
            }
        }
        VipMsgHandleRequest mReqApi = new VipMsgHandleRequest(this);
        // The request carries the original message, the decision and the reason. The reason is
        // empty when accepting.
        mReqApi.setParams(msgBean, refuse, mReason);
        mReqApi.setOnResultListener(new ApiCallbacks.ResultCallback<Void>() {
            @Override
            public void onSuccess(String apiCode, String message, Void data) {
                // The caller gets back the same bean it passed in, so it can tell which message
                // was handled.
                Intent mIntent = new Intent();
                mIntent.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, mIntent);
                finish();
            }

            @Override
            public void onFail(String apiCode, String message, int type) {
                // On failure the screen stays open with the input kept, so the user can try again.
                showErrorMessage(message);
            }
        });
        mReqApi.sendRequest(true);
    }
}
