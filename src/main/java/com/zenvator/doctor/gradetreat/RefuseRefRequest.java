/*
 * Sends a referral refusal with the referral id, patient id and refusal text set by refuseRef. A
 * failure forwards the server message with code 2001. A success ignores the body and reports the
 * localized refuse-success text with no data.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.gyt.R;

public class RefuseRefRequest extends ApiRequest<Void> {

    public RefuseRefRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/refuseRef");
    }

    /**
     * All three values are sent as strings under keys matching their names, and refuseRef must run
     * before sending.
     */
    public void refuseRef(String refId,String patientId, String refuseDesc){
        putString("refId", refId);
        putString("patientId", patientId);
        putString("refuseDesc", refuseDesc);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        dispatchSuccess(tag, getString2(R.string.tiered_medical_detail_refuse_reason_success), null);
    }
}
