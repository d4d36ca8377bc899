/*
 * Asks the Control.do service whether a patient's follow-up is valid and returns the server's
 * "type" field as a string state. putValidParams builds the data body as a "model" object holding
 * "id" and "patientId", and the meaning of the returned state is left to the caller.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpValidTask extends ApiRequest<String> {

    public FollowUpValidTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }


    public void putValidParams(String followUpId, String patientId) {
        JSONObject followUp = new JSONObject();
        JSONObject model = new JSONObject();
        try {
            followUp.put("id", followUpId);
            followUp.put("patientId", patientId);
            model.put("model", followUp);
        } catch (JSONException e) {
            // A JSON error is only logged; plant, servicecode and the possibly empty model are
            // still put.
            Logger.e(e);
        }
        putString("plant", "ANDROID");
        putString("servicecode", "IFollowUpService_validFollowUp");
        putJsonObject("data", model);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            JSONObject object = new JSONObject(result);
            // The "type" value is passed on as it is, without being checked against any known
            // states.
            String state = JsonUtils.getString(object, "type");
            dispatchSuccess(requestId, message, state);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
