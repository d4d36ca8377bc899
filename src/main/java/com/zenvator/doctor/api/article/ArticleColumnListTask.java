/*
 * Fetches article columns for two lists, patientList and doctorList, and returns them in a map
 * keyed by those names. Each entry keeps only the column id and name. A body that is not a JSON
 * object is reported as failure code 2001 with an empty message.
 */
package com.zenvator.doctor.api.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import app.model.ArticleColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 专栏列表
 */
public class ArticleColumnListTask extends ApiRequest<Map<String, ArrayList<ArticleColumn>>> {

    public ArticleColumnListTask(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/column/list");
    }

    /**
     * Every key here is always put into the result, so a successful map has exactly two entries.
     */
    private static final String[] keys = new String[]{"patientList", "doctorList"};

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        dispatchFailure(tag, message, 2001);
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        try {
            Map<String, ArrayList<ArticleColumn>> data = new HashMap<>();
            JSONObject json = new JSONObject(body);
            for (String key : keys) {
                JSONArray gxJsonArr = JsonUtils.getJsonArray(json, key);
                ArrayList<ArticleColumn> items = new ArrayList<>();
                // A missing array still yields an empty list under its key, unlike the template
                // task, which leaves the key out.
                if (gxJsonArr != null) {
                    for (int i = 0; i < gxJsonArr.length(); i++) {
                        JSONObject object = JsonUtils.getJsonObjectAt(gxJsonArr, i);
                        // Elements that are not objects are skipped.
                        if (object != null) {
                            ArticleColumn item = new ArticleColumn();
                            item.setColumnId(JsonUtils.getString(object, "columnId"));
                            item.setColumnName(JsonUtils.getString(object, "columnName"));
                            items.add(item);
                        }
                    }
                }
                data.put(key, items);
            }
            dispatchSuccess(tag, message, data);
        } catch (JSONException ex) {
            Logger.error(ex);
            dispatchFailure(tag, "", 2001);
        }
    }



}
