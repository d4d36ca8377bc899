/*
 * Reuses the text-editor screen to collect a refusal reason, then sends it with RefuseRefRequest
 * instead of handing the text back. setupEditor replaces the caller's title, button, hint and
 * length limit and keeps only the content argument. finishWithContent posts the reason with the
 * refId and patientId extras of the launching intent. The screen finishes with RESULT_OK only
 * after the server reports success, and an empty reason or a failed request keeps it open.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.Intent;
import android.text.TextUtils;

import app.http.request.ApiRequest;

import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.gradetreat.RefuseRefRequest;

/**
 * 拒绝转诊
 */
public class RefuseTieredMedicalActivity extends CustomEditTextActivity {
    @Override
    public void setupEditor(String title, int okButtonRes, String hint, String content, int maxLength) {
        // The limit is fixed at 500 whatever maxLength the caller passed.
        super.setupEditor(getString(R.string.tiered_medical_detail_refuse_reason),R.string.yb_ok,
                getString(R.string.tiered_medical_detail_refuse_reason_input), content, 500);
    }

    @Override
    protected void finishWithContent(String newContent) {
        if(TextUtils.isEmpty(newContent)){
            showShortToast(R.string.tiered_medical_detail_refuse_reason_input);
            return;
        }
        // Both ids come from the intent that opened this screen, so the caller must supply "refId"
        // and "patientId".
        Intent intent = getIntent();
        String refId = intent.getStringExtra("refId");
        String patientId = intent.getStringExtra("patientId");
        RefuseRefRequest refuseRefRequest = new RefuseRefRequest(this);
        refuseRefRequest.refuseRef(refId,patientId,newContent);
        refuseRefRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int castTime) {
                showShortToastText(errorMsg);
            }
            @Override
            public void onSuccess(String errorCode, String successMsg, Void data) {
                showShortToastText(successMsg);
                setResult(RESULT_OK);
                finish();
            }
        });
        refuseRefRequest.executeWithProgress(true);
    }
}
