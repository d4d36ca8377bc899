/*
 * Creates a platform package. addPackage passes the type, price, patient count and end time
 * strings through unchanged, and adds a "typeList" of {count, type} entries only when the list is
 * non-empty. Success marks "userHasService" as true in the app config and reports the
 * package-added string. Failure code "IB5850" maps to 2002 and every other code to 2001.
 */
package com.zenvator.doctor.net.service;

import android.content.Context;

import app.base.bean.DoctorPackageBean;
import app.http.request.ApiRequest;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PlatPackageAddRequest extends ApiRequest<Void> {
    public PlatPackageAddRequest(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/platPkg/add");
    }

    public void addPackage(String packType, String packPrice, String patientCount, String endTime, List<DoctorPackageBean.PackageTypeBean> list) {
        this.putString("packType", packType);
        this.putString("packPrice", packPrice);
        this.putString("patientCount", patientCount);
        this.putString("endTime", endTime);
        // A null or empty list adds no "typeList" key.
        if (null != list && !list.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    DoctorPackageBean.PackageTypeBean typeBean = list.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("count", typeBean.getCount());
                    jsonObject.put("type", typeBean.getType());
                    jsonArray.put(jsonObject);
                }
                this.putArray("typeList", jsonArray);
            } catch (JSONException e) {
                // If building the array fails, the four scalar fields are already set and only
                // typeList is missing.
                Logger.error(e);
            }
        }
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        // Example: code "IB5850" gives 2002, while "500000" gives 2001 here, unlike the list and
        // info requests, which turn it into 2007.
        if ("IB5850".equals(code)) {
            dispatchFailure(requdata, className, 2002);
        } else {
            dispatchFailure(requdata, className, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        getAppConfig().saveBoolean("userHasService", true);
        dispatchSuccess(requdata, getString2(R.string.plat_pkg_add_success), null);
    }
}
