/*
 * Edits the approval text for a health record and submits it. initData reads the record id,
 * patient id, approval id (default 0) and existing text from the intent. Tapping done trims the
 * text, rejects empty input and sends it through HealthRecordApprovalSubmitter. On success, or on
 * error code 2010, the activity returns RESULT_OK, carrying the new text or an isDelete flag
 * respectively.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.patient.HealthRecordApprovalSubmitter;
import com.zenvator.http.ApiCallbacks;

/**
 * 审批意见
 */
public class HealthRecordApprovaActivity extends YibaoActivity implements View.OnClickListener {

    private TextView doneText;
    private EditText contentEdit;
    private String healthRecordId, patientId;
    private int approvaId;

    @Override
    protected void initView() {
        initTitle(R.string.health_record_approva, true);
        contentEdit = (EditText) findViewById(R.id.et_text);
        doneText = (TextView) findViewById(R.id.tvRight);
        doneText.setVisibility(View.VISIBLE);
        doneText.setText(R.string.yb_done);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        healthRecordId = intent.getStringExtra("healthRecordId");
        patientId = intent.getStringExtra("patientId");
        approvaId = intent.getIntExtra("approvaId", 0);
        contentEdit.setText(intent.getStringExtra("content"));
    }

    @Override
    protected void initListener() {
        doneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == doneText) {
            // The text is trimmed before the empty check, so whitespace-only input is rejected,
            // and the trimmed value is what gets sent and returned.
            final String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.health_record_approva_null_toast);
                return;
            }

            HealthRecordApprovalSubmitter healthRecordApprovalSubmitter = new HealthRecordApprovalSubmitter(this);
            // submit and setCallback are both called before execute, which comes last.
            healthRecordApprovalSubmitter.submit(healthRecordId, content, approvaId, patientId);
            healthRecordApprovalSubmitter.setCallback(new ApiCallbacks.ResultCallback<Void>() {
                @Override
                public void onSuccess(String url, String hint, Void result) {
                    showToast(hint);
                    Intent data = new Intent();
                    data.putExtra("content", content);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onFailure(String url, String hint, int errorCode) {
                    // Code 2001 only shows the hint. Code 2010 shows it and finishes with
                    // RESULT_OK and isDelete set to true. Other codes are ignored.
                    switch (errorCode) {
                        case 2001:
                            showToast(hint);
                            break;
                        case 2010:
                            showToast(hint);
                            Intent data = new Intent();
                            data.putExtra("isDelete", true);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                    }
                }
            });

            healthRecordApprovalSubmitter.execute(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_record_approva;
    }
}
