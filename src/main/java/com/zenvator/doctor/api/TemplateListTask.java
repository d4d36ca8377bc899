/*
 * Fetches reply templates from Control.do and groups them under three fixed keys: YuYue, BingQing
 * and ZiXun. The constructor builds the full request, so no other setup is needed. A key appears
 * in the result map only when its array yields at least one item with non-empty content, so
 * callers must expect keys to be missing. A body that is not a JSON object fails the task with
 * code 2001. A problem inside one group only drops that group.
 */
package com.zenvator.doctor.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.model.TemplateItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateListTask extends ApiRequest<Map<String, List<TemplateItem>>> {

    public TemplateListTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        JSONObject modelJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("model", modelJson);
        } catch (JSONException ex) {
            Logger.error(ex);
        }
        putString("servicecode", "ITemplateService_getAlltemplate");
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
            JSONObject jsonObject = new JSONObject(body);
            Map<String, List<TemplateItem>> data = new HashMap<>();
            // Only these keys are read; any other top-level arrays in the body are ignored.
            String[] keys = new String[]{"YuYue", "BingQing", "ZiXun"};
            for (String key : keys) {
                JSONArray array = JsonUtils.getJsonArray(jsonObject, key);
                if (array != null) {
                    // This inner catch limits an error to the current key's group, so the
                    // remaining groups still reach dispatchSuccess.
                    try {
                        List<TemplateItem> items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dItem = JsonUtils.getJsonObjectAt(array, i);
                            if (dItem != null) {
                                String content = JsonUtils.getString(dItem, "content");
                                // Templates with empty content are dropped before any other field
                                // is read.
                                if (TextUtils.isEmpty(content)) {
                                    continue;
                                }
                                TemplateItem item = new TemplateItem();
                                item.setId(JsonUtils.getString(dItem, "id"));
                                item.setType(JsonUtils.getString(dItem, "type"));
                                item.setContent(content);
                                String doctorId = JsonUtils.getString(dItem, "doctorId");
                                // doctorId is never left null: a missing or null id becomes the
                                // empty string.
                                if (TextUtils.isEmpty(doctorId)) {
                                    doctorId = "";
                                }
                                item.setDoctorId(doctorId);
                                items.add(item);
                            }
                        }
                        // A group whose items were all skipped is left out of the map rather than
                        // stored as an empty list.
                        if (!items.isEmpty()) {
                            data.put(key, items);
                        }
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                }
            }
            // The map may be empty when no group had usable items, and that still counts as
            // success.
            dispatchSuccess(tag, message, data);
        } catch (JSONException ex) {
            Logger.error(ex);
            dispatchFailure(tag, "", 2001);
        }
    }
}
