/*
 * Requests a distinct ICD list from BaseClient/Control.do, sending the service code and an empty
 * data object, and builds IcdItem entries that carry an ICD id, a name and a doctor count. The
 * reply body must be a top-level JSON array.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.model.IcdItem;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取ICD列表
 */
public class FindIcdListTask extends ApiRequest<List<IcdItem>> {
    public FindIcdListTask(Context context) {
        super(context, "ip_port", "BaseClient/Control.do");
        JSONObject data = new JSONObject();

        putString("servicecode", "IDoctorExportService_findDistinct");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            List<IcdItem> list = new ArrayList<>();
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getObject(array, i);
                if (object != null) {
                    IcdItem item = new IcdItem();
                    // doctorcount is kept as a string; no number conversion happens here.
                    item.setPeopleCount(JsonUtils.getString(object, "doctorcount"));
                    item.setIcdId(JsonUtils.getString(object, "icdid"));
                    item.setIcdName(JsonUtils.getString(object, "icdname"));
                    list.add(item);
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (Exception e) {
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }
    }
}
