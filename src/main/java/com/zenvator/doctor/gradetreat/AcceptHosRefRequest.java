/*
 * Builds the acceptHosRef call, where setAcceptHosParams stores six string parameters, each under
 * a key of the same name, before the request is sent. A failure passes on the server message with
 * code 2001. A success ignores the response body and reports the localized accept-success text
 * with no data.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.gyt.R;

public class AcceptHosRefRequest extends ApiRequest<Void> {

    public AcceptHosRefRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/acceptHosRef");
    }

    public void setAcceptHosParams(String refId, String attDoctorId, String tubDoctorId, String recSuggest,
                                   String bookTime, String isHour) {
        putString("refId", refId);
        putString("attDoctorId", attDoctorId);
        putString("tubDoctorId", tubDoctorId);
        putString("recSuggest", recSuggest);
        putString("bookTime", bookTime);
        // isHour is passed through as the caller's string, while AcceptOutPatRefRequest builds it
        // from a boolean.
        putString("isHour", isHour);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        dispatchSuccess(tag, getString2(R.string.tiered_medical_detail_accpet_success), null);
    }
}
