/*
 * Loads the doctor's platform packages as a list of DoctorPackageBean, each with its own list of
 * type entries. Failure code "500000" stores a status taken from the message as "userStatus" and
 * gives 2007; any other failure gives 2001, the same as DoctorServiceInfoRequest. On success the
 * "list" array is walked, each package's nested "typeList" is walked inside it, and the result is
 * dispatched even when it is empty.
 */
package com.zenvator.doctor.net.service;

import android.content.Context;
import android.text.TextUtils;

import app.base.bean.DoctorPackageBean;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlatPackageListRequest extends ApiRequest<List<DoctorPackageBean>> {
    public PlatPackageListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/platPkg/list");
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        if ("500000".equals(code)) {
            // A message that fails to parse as JSON is logged, and 2007 is still reported.
            try {
                JSONObject rsp = new JSONObject(message);
                String status = JsonUtils.getString(rsp, "status");
                // An empty status keeps the previously stored value.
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
            List<DoctorPackageBean> packageList = new ArrayList<>();
            JSONArray array = JsonUtils.getJSONArray(rsp, "list");
            // A missing "list" yields an empty list that is still dispatched as success.
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataJson = JsonUtils.getJSONObject(array, i);
                    // Package entries that are not objects are skipped, so the result can be
                    // shorter than the array.
                    if (null != dataJson) {
                        DoctorPackageBean packageBean = new DoctorPackageBean();
                        packageBean.setId(JsonUtils.getString(dataJson, "id"));
                        packageBean.setPackType(JsonUtils.getString(dataJson, "packType"));
                        packageBean.setPackPrice(JsonUtils.getString(dataJson, "packPrice"));
                        packageBean.setPatientCount(JsonUtils.getString(dataJson, "patientCount"));
                        packageBean.setPeopleCount(JsonUtils.getString(dataJson, "peopleCount"));
                        packageBean.setEndTime(JsonUtils.getString(dataJson, "endTime"));
                        // status is read as an int through JsonUtils.getInt, while every other
                        // field is read as a string.
                        packageBean.setStatus(JsonUtils.getInt(dataJson, "status"));

                        List<DoctorPackageBean.PackageTypeBean> typeList = new ArrayList<>();
                        JSONArray typeArray = JsonUtils.getJSONArray(dataJson, "typeList");
                        if (null != typeArray) {
                            for (int j = 0; j < typeArray.length(); j++) {
                                JSONObject typeJson = JsonUtils.getJSONObject(typeArray, j);
                                // Type entries that are not objects are skipped the same way.
                                if (null != typeJson) {
                                    DoctorPackageBean.PackageTypeBean typeBean = new DoctorPackageBean.PackageTypeBean();
                                    typeBean.setCount(JsonUtils.getString(typeJson, "count"));
                                    typeBean.setType(JsonUtils.getString(typeJson, "type"));
                                    typeList.add(typeBean);
                                }
                            }
                        }
                        // Set even when "typeList" is missing, so each parsed bean gets a list
                        // that may be empty.
                        packageBean.setTypeList(typeList);
                        packageList.add(packageBean);
                    }
                }
            }
            dispatchSuccess(requdata, className, packageList);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requdata, "", 2001);
        }
    }
}
