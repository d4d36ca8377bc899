/*
 * Saves a doctor's service list: setServices turns each ServiceItem into {price, status, type} and
 * attaches the array as "srvList". On success it records "userHasService" as true in the app
 * config and then reports the save-success string; every failure gives 2001.
 */
package com.zenvator.doctor.net.service;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;

import com.zenvator.doctor.model.ServiceInfo.ServiceItem;
import com.zenvator.doctor.gyt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class DoctorServiceSetRequest extends ApiRequest<Void> {
    public DoctorServiceSetRequest(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/service/set");
    }

    public void setServices(List<ServiceItem> services) {
        // A null or empty list attaches no "srvList" key, so the request goes out without that
        // field.
        if (null != services && !services.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < services.size(); i++) {
                    ServiceItem item = services.get(i);
                    JSONObject json = new JSONObject();
                    json.put("price", item.getPrice());
                    json.put("status", item.getStatus());
                    json.put("type", item.getType());
                    array.put(json);
                }
                this.putArray("srvList", array);
            } catch (JSONException e) {
                // If building the JSON fails, the error is logged and no array is attached.
                Logger.error(e);
            }
        }
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        // The flag is saved before dispatching, so success listeners already see it set.
        getAppConfig().saveBoolean("userHasService", true);
        dispatchSuccess(requdata, getString2(R.string.yb_save_success), null);
    }
}
