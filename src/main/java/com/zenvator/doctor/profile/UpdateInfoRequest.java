/*
 * Sends partial doctor profile updates to doctor/base/update. updateField puts a single key and
 * value as the "doctor" JSON object, and the public static key names are field names that can be
 * passed as its key. updateExperts joins the expertise names into the doctorExports field and also
 * sends the full items as a JSON string under "experts". IC2103 failures map to 2002, others to
 * 2001, and success dispatches the modify-complete message without reading the body.
 */
package com.zenvator.doctor.profile;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.IcdItem;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 更新信息接口
 */

public class UpdateInfoRequest extends ApiRequest<Void> {
    public static String emailKey = "doctorEmail";
    public static String descriptionKey = "doctorDescription";
    public static String birthdayKey = "birthday";
    public static String teacherTitleKey = "teacherTitle";

    public UpdateInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/base/update");
    }

    public void updateExperts(List<IcdItem> locals) {
        JSONArray expert = new JSONArray();
        // Each name is followed by a space, so names A and B give "A B ".
        StringBuilder sb = new StringBuilder();
        try {
            for (IcdItem s : locals) {
                sb.append(s.getIcdName());
                sb.append(" ");
                JSONObject object = new JSONObject();
                object.put("icdId", s.getIcdId());
                object.put("icdName", s.getIcdName());
                expert.put(object);
            }

        } catch (JSONException e) {
            Logger.e(e);
        }
        // Goes through updateField, so the "doctor" object set here holds only doctorExports.
        updateField("doctorExports", sb.toString());
        // The array is sent as its string form through putString, not as an array parameter.
        putString("experts", expert.toString());
    }


    /**
     * 更新信息
     */
    public void updateField(String key, String value) {
        // Each call builds a fresh JSONObject that holds only this key before putting it under
        // "doctor".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putJsonObject("doctor", jsonObject);
    }

    @Override
    protected void onFailure(String errorCode, String content, String tag, String errorMessage) {
        if ("IC2103".equals(errorCode)) {
            dispatchFailure(tag, errorMessage, 2002);
        } else {
            dispatchFailure(tag, errorMessage, 2001);
        }
    }

    @Override
    protected void onSuccess2(String resultCode, String content, String tag, String requestMsg) {
        dispatchSuccess(tag, getString2(R.string.yb_modify_complete), null);
    }
}
