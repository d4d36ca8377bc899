/*
 * Editor screen for adding an annotation to a health record. It replaces the title, hint and
 * length limit with its own values whatever the caller passes. On submit it trims the text,
 * refuses an empty result and sends it with the record, patient and annotation ids from the
 * intent. A success returns the trimmed text under "content". Error code 2010 returns "isDelete"
 * as true. Any other error leaves the editor open.
 */
package com.zenvator.doctor.ui.healthrecord;

import android.content.Intent;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.api2.AddDiagnoseRecordTask;
import com.zenvator.doctor.gyt.R;

/** * 档案批注详情 提交批注 */
public class HealthRecordApprovaActivity extends CustomEditTextActivity {

    @Override
    public void setupEditor(String title, int gravity, String hint, String content,int maxLength) {
        // Only gravity and content come from the caller. Title, hint and the 50-character limit
        // are fixed here.
        super.setupEditor(getString(R.string.annotation), gravity, getString(R.string.annotation_hint), content, 50);
    }

    /** * 提交输入的批注内容 */
    @Override
    protected void finishWithContent(String content) {
        // Input such as "   " trims to an empty string, which shows a toast and keeps the editor
        // open without sending anything.
        final String trim = content.trim();
        if (TextUtils.isEmpty(trim)) {
            showShortToast(R.string.annotation_add_tip);
            return;
        }
        Intent intent = getIntent();
        final String healthRecordId = intent.getStringExtra("healthRecordId");
        final String patientId = intent.getStringExtra("patientId");
        final String approvaId = intent.getStringExtra("approvaId");

        AddDiagnoseRecordTask task = new AddDiagnoseRecordTask(this);
        task.putDiagnoseData(healthRecordId, trim, approvaId, patientId);
        task.setCallback(new ApiRequest.RequestCallback2<Void>() {

            @Override
            public void onFailure(String requestId, String errMsg, int errCode) {
                showShortToastText(errMsg);
                // Code 2010 still shows the message, then closes the editor with RESULT_OK and
                // "isDelete" set to true instead of returning content.
                if (errCode == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onSuccess(String requestId, String errMsg, Void datas) {
                showShortToastText(errMsg);
                Intent intent = new Intent();
                intent.putExtra("content", trim);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        task.executeWithProgress(true);
    }
}
