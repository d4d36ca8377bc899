/*
 * Fetches dictionary entries from the Control.do service. The constructor builds the whole request
 * with an empty model, so no setup call is needed after it. onSuccess2 expects the body to be a
 * top-level JSON array and turns each object element into a DictionaryItem made only of string
 * fields. Any parse error is logged and reported as failure code 2001 with an empty message.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.model.DictionaryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DictionaryListTask extends ApiRequest<List<DictionaryItem>> {

    public DictionaryListTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        // The model stays empty, so only the service code picks what the server returns.
        JSONObject modelJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("model", modelJson);
        } catch (JSONException ex) {
            Logger.error(ex);
        }
        putString("servicecode", "IDictionaryService_find");
        putString("plant", "ANDROID");
        putJsonObject("data", reqJson);
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        dispatchFailure(tag, message, 2001);
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        try {
            List<DictionaryItem> items = new ArrayList<>();
            // The body is parsed with JSONArray directly. Other tasks parse it with JSONObject and read an
            // array from a key.
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = JsonUtils.getJsonObjectAt(array, i);
                // A null element is skipped, so the result can be shorter than the array.
                if (jsonObj != null) {
                    DictionaryItem item = new DictionaryItem();
                    item.setId(JsonUtils.getString(jsonObj, "id"));
                    item.setType(JsonUtils.getString(jsonObj, "type"));
                    item.setView(JsonUtils.getString(jsonObj, "view"));
                    item.setValue(JsonUtils.getString(jsonObj, "value"));
                    // isValid is kept as the raw string; no boolean conversion happens here.
                    item.setIsValid(JsonUtils.getString(jsonObj, "isValid"));
                    items.add(item);
                }
            }
            dispatchSuccess(tag, message, items);
        } catch (Exception ex) {
            Logger.error(ex);
            dispatchFailure(tag, "", 2001);
        }
    }
}
