/*
 * Posts a doctor's online settings as one raw body given to setOnlineInfo; success reports the
 * "setting saved" string with no data, and every failure becomes code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.doctor.gyt.R;

public class DoctorOnlineUpdateRequest extends ApiRequest<Void> {
    public DoctorOnlineUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "v32/doctor/doctorOnline/updateDoctorOnlineInfo");
    }

    public void setOnlineInfo(String data) {
        // The string is handed over as is, so the caller must format it the way the endpoint
        // expects.
        setRawParams(data);
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        dispatchSuccess(requdata, getString2(R.string.setting_saved), null);
    }
}
