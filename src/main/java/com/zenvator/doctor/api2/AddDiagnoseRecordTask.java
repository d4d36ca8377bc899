/*
 * Sends a diagnosis text for one patient's record to the shared Control.do endpoint and reports a
 * fixed completion string on success. The caller fills the body with putDiagnoseData before the
 * request goes out, and the response body itself is never read.
 */
package com.zenvator.doctor.api2;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.Logger;
import com.zenvator.doctor.gyt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDiagnoseRecordTask extends ApiRequest<Void> {

    public AddDiagnoseRecordTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * 写入请求参数
     * @param diagnose 诊断结果
     */
    public void putDiagnoseData(String fileId, String diagnose, String recordId, String patientId) {
        JSONObject param = new JSONObject();

        JSONObject jsModel = new JSONObject();
        JSONObject jsRecord = new JSONObject();
        try {
            // An existing record is addressed by its id; without one, the diagnosis is attached by
            // fileId instead, so the body carries only one of the two keys.
            if (TextUtils.isEmpty(recordId)) {
                jsRecord.put("fileId", fileId);
            } else {
                jsRecord.put("id", recordId);
            }
            jsRecord.put("content", diagnose);
            jsModel.put("id", patientId);
            param.put("model", jsRecord);
            param.put("patient",jsModel );
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IRecorderDiagnoseService_add");
        putString("plant", "ANDROID");
        putJsonObject("data", param);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        // Custom id "01" is dispatched with code 2010 and every other custom id with 2001; the
        // literal comes first, so a null customId falls to the else branch.
        if ("01".equals(customId)) {
            dispatchFailure(requestId, error, 2010);
        } else {
            dispatchFailure(requestId, error, 2001);
        }
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        dispatchSuccess(requestId, getString2(R.string.yb_edit_complete), null);
    }
}
