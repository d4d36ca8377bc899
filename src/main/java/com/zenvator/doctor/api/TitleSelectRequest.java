/*
 * Fetches the doctor's selected title and passes that string to dispatchSuccess; every server
 * failure becomes code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleSelectRequest extends ApiRequest<String> {
    public TitleSelectRequest(Context context) {
        super(context, "ip_port", "api-web/", "v35/doctor/myinfo/selectTitle");
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        try {
            JSONObject rsp = new JSONObject(message);
            // getString throws when "selectTitle" is missing, so a missing field ends as failure
            // 2001 rather than a null title.
            String selectTitle = rsp.getString("selectTitle");
            dispatchSuccess(requdata, className, selectTitle);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requdata, "", 2001);
        }
    }
}
