/*
 * Reads a doctor id from a response, using a base URL name that the caller supplies instead of a
 * fixed endpoint. The "doctorId" field of the result object becomes the success value, and a parse
 * error becomes failure 2001 with an empty message.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorIdTask extends ApiRequest<String> {

    public DoctorIdTask(String baseUrlName, Context context) {
        super(context, baseUrlName);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            JSONObject object = new JSONObject(result);
            String doctorId = JsonUtils.getString(object,"doctorId");
            dispatchSuccess(requestId, message, doctorId);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }

}
