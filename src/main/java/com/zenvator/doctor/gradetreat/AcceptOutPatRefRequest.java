/*
 * Builds the acceptOutPatRef call from a referral id, a doctor, a suggestion, a booking time and
 * an hour flag. Failure and success are handled as in AcceptHosRefRequest: code 2001 with the
 * server message, or the fixed accept-success text with no data.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.gyt.R;

public class AcceptOutPatRefRequest extends ApiRequest<Void> {

    public AcceptOutPatRefRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/acceptOutPatRef");
    }

    public void setAcceptOutPatParams(String refId, String doctorId, String recSuggest,
                                      String bookTime, boolean isHour){
        putString("refId", refId);
        putString("doctorId", doctorId);
        putString("recSuggest", recSuggest);
        putString("bookTime", bookTime);
        // The flag is sent as a string, so true becomes "1" and false becomes "0".
        putString("isHour", isHour ? "1" : "0");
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
