/*
 * Asks the server whether relPatientId is already a patient. A successful call counts only when
 * the result body is exactly "1"; any other result is turned into failure 2001 with the
 * no_medical_record_toast message.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.gyt.R;

/**
 * 检查是否已是患者
 */
public class PatientCheckRequest extends ApiRequest<Void> {

    public PatientCheckRequest(Context context) {
        super(context, "ip_port", "api-web/", "v40/doctor/user/isPatient");
    }

    public void checkIsPatient(String relPatientId) {
        putString("relPatientId", relPatientId);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        dispatchFailure(time, msg, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        // For example, "0" or an empty result reaches dispatchFailure even though the server call
        // itself succeeded.
        if ("1".equals(result)) {
            dispatchSuccess(time, msg, null);
        } else {
            dispatchFailure(time, getString2(R.string.no_medical_record_toast), 2001);
        }
    }
}
