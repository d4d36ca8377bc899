/*
 * Requests the doctor's face-diagnose calendar and hands back the "calendar" object from the
 * response as raw JSON, leaving its interpretation to the caller; no request parameters are set
 * here.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorCalendarTask extends ApiRequest<JSONObject> {

    public DoctorCalendarTask(Context context) {
        super(context, "ip_port", "api-web/", "facediagnose/doctor/calendar");
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            // Only the top-level result has to parse as an object; the nested calendar is passed
            // on unparsed.
            dispatchSuccess(requestId, message, JsonUtils.getObject(new JSONObject(result), "calendar"));
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
