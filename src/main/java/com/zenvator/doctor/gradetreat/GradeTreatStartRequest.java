/*
 * Starts a graded-treatment referral. addParams puts the platform, patient, both organizations,
 * suggested room name, booking type and explanation into the request. A successful reply, whose
 * body is not read, is reported with a localized confirmation string in place of the server's
 * remark.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import com.zenvator.doctor.gyt.R;

/**
 * 分级诊疗 - 开始
 */

public class GradeTreatStartRequest extends ApiRequest<Void> {

    public GradeTreatStartRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/start");
    }

    /**
     * Each argument maps to one request key; gradeTreatPlatformId is sent as "platId".
     */
    public void addParams(String gradeTreatPlatformId, String patientId, String traOrgId, String recOrgId, String sugRoomName, String intBookType, String refExplain) {
        putString("platId", gradeTreatPlatformId);
        putString("patientId", patientId);
        putString("traOrgId", traOrgId);
        putString("recOrgId", recOrgId);
        putString("sugRoomName", sugRoomName);
        putString("intBookType", intBookType);
        putString("refExplain", refExplain);
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        dispatchSuccess(requestAction, getString2(R.string.tiered_medical_send_success), null);
    }

    @Override
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        // Every failure uses code 2001, with the fourth argument as the message.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
