/*
 * Loads a doctor's service settings into a ServiceInfo: the list of pack types, plus services that
 * each carry a price, status and type. On failure code "500000" it reads a status from the failure
 * message, stores it as "userStatus" in the app config and reports 2007, so callers can treat that
 * case apart from the generic 2001. PlatPackageListRequest handles failures the same way.
 */
package com.zenvator.doctor.net.service;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.model.ServiceInfo;
import com.zenvator.doctor.model.ServiceInfo.ServiceItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DoctorServiceInfoRequest extends ApiRequest<ServiceInfo> {
    public DoctorServiceInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/service/info");
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        if ("500000".equals(code)) {
            // The message for this code is parsed as a JSON object; if parsing fails, the error is
            // only logged and 2007 is still dispatched.
            try {
                JSONObject rsp = new JSONObject(message);
                String status = JsonUtils.getString(rsp, "status");
                // An empty status leaves the stored "userStatus" untouched.
                if (!TextUtils.isEmpty(status)) {
                    getAppConfig().saveString("userStatus", status);
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
            dispatchFailure(requdata, className, 2007);
        } else {
            dispatchFailure(requdata, className, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        try {
            JSONObject rsp = new JSONObject(message);
            ServiceInfo serviceInfo = new ServiceInfo();

            JSONArray packTypeArray = JsonUtils.getJSONArray(rsp, "packTypeList");
            // When "packTypeList" is missing, setPackTypeList is never called, whereas srvList
            // below is always set.
            if (null != packTypeArray) {
                int len = packTypeArray.length();
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    // Each entry is read as a string; a JSONException here aborts the whole parse
                    // and reports 2001.
                    list.add(packTypeArray.getString(i));
                }
                serviceInfo.setPackTypeList(list);
            }

            JSONArray array = JsonUtils.getJSONArray(rsp, "srvList");
            List<ServiceItem> srvList = new ArrayList<>();
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataJson = JsonUtils.getJSONObject(array, i);
                    // Service entries that are not objects are skipped.
                    if (null != dataJson) {
                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.setPrice(JsonUtils.getString(dataJson, "price"));
                        serviceItem.setStatus(JsonUtils.getString(dataJson, "status"));
                        serviceItem.setType(JsonUtils.getString(dataJson, "type"));
                        srvList.add(serviceItem);
                    }
                }
            }
            // Set even when "srvList" is absent, so the result always carries a list that may be
            // empty.
            serviceInfo.setSrvList(srvList);
            dispatchSuccess(requdata, className, serviceInfo);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requdata, "", 2001);
        }
    }
}
