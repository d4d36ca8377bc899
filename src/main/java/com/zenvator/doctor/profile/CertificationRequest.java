/*
 * Sends a doctor's certification data to the doctor/practice/certification endpoint and reports
 * the outcome through dispatchSuccess or dispatchFailure. submitCertification sets the
 * "authentication" JSON parameter that carries the data. On success the status from the response
 * is saved as userStatus in the app config; error code IC2103 is reported with 2002, and every
 * other failure, as well as an unparseable success body, with 2001.
 */
package com.zenvator.doctor.profile;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生认证接口
 *
 */
public class CertificationRequest extends ApiRequest<Void> {

    public CertificationRequest(Context context) {
        // The endpoint is built from the ip_port key, the api-web/ prefix and the certification
        // path.
        super(context, "ip_port", "api-web/", "doctor/practice/certification");
    }

    public void submitCertification(int cerType, String cerCode, String qualificationCertificate, String qualificationCode,
                                    String practiceCertificate, String practiceCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // cerType is added as an int and the remaining fields as strings.
            jsonObject.put("cerType", cerType);
            jsonObject.put("cerCode", cerCode);
            jsonObject.put("practiceCode", practiceCode);
            jsonObject.put("practiceCertificate", practiceCertificate);
            jsonObject.put("qualificationCode", qualificationCode);
            jsonObject.put("qualificationCertificate", qualificationCertificate);
        } catch (JSONException e) {
            // A JSONException is only logged, so the "authentication" parameter is still set with the
            // fields added so far.
            Logger.e(e);
        }
        putJsonObject("authentication", jsonObject);
    }

    @Override
    protected void onFailure(String errorCode, String content, String tag, String errorMessage) {

        // IC2103 is the only code handled separately; the server's message is passed through
        // unchanged in both branches.
        if ("IC2103".equals(errorCode)) {
            dispatchFailure(tag, errorMessage, 2002);
        } else {
            dispatchFailure(tag, errorMessage, 2001);
        }
    }

    @Override
    protected void onSuccess2(String resultCode, String content, String tag, String requestMsg) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String status = JsonUtils.getString(jsonObject, "status");

            // 修改配置中的用户状态
            getAppConfig().saveString("userStatus", status);

            dispatchSuccess(tag, getString2(R.string.yb_commit_success), null);


        } catch (JSONException e) {
            Logger.e(e);
            // Reached when the body is not a JSON object, so a call the server accepted still ends
            // as a failure with an empty message.
            dispatchFailure(tag, "", 2001);
        }
    }
}
