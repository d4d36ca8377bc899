/*
 * Fetches the doctor's appointment list from the getBooks endpoint and turns the JSON reply into a
 * list of Appointment objects. Callers shape the request with the filter methods, each of which
 * adds string parameters through putString before the request runs. The base ApiRequest then calls
 * onSuccess2 or onFailure, and both report back through dispatchSuccess or dispatchFailure with
 * the caller's tag. Transport failures and unparseable replies are both reported with code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.Appointment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约列表
 */
public class AppointmentListTask extends ApiRequest<List<Appointment>> {

    public AppointmentListTask(Context context) {
        // The endpoint path is fixed here; the filter methods below only add parameters to the
        // request.
        super(context, "ip_port", "api-web/", "v47-2/doctor/getBooks");
    }

    /**
     * 按创建预约时间及治疗时间过滤
     *
     * @param createTime 创建预约时间
     * @param faceTime   治疗时间
     */
    public void filterByCreateAndFaceTime(String createTime, String faceTime) {
        // isAll is forced to "1" here, and setIsAll writes the same key, so the value sent depends
        // on call order and on how putString handles a repeated key.
        putString("isAll", "1");
        putString("createTime", createTime);
        putString("faceTime", faceTime);
    }

    /**
     * 设置是否查看全部
     *
     * @param isAll 是否全部
     */
    public void setIsAll(boolean isAll) {
        // Maps the boolean to the string flag the request carries: true becomes "1", false becomes
        // "0".
        putString("isAll", isAll ? "1" : "0");
    }

    public void filterByFaceTimeRange(String minFaceTime, String maxFaceTime) {
        // Null or empty bounds are left out rather than sent as empty strings, so either end of
        // the range can stay open; for example ("", end) sends only faceTimeEnd.
        if (!TextUtils.isEmpty(minFaceTime)) {
            putString("faceTimeBegin", minFaceTime);
        }
        if (!TextUtils.isEmpty(maxFaceTime)) {
            putString("faceTimeEnd", maxFaceTime);
        }
    }

    public void filterByTypePatientOrg(String type, String patientId, String orgId) {
        // Each filter is added only when non-empty, so passing null for patientId filters by type
        // and org alone.
        if (!TextUtils.isEmpty(type)) {
            putString("type", type);
        }
        if (!TextUtils.isEmpty(patientId)) {
            putString("patientId", patientId);
        }
        if (!TextUtils.isEmpty(orgId)) {
            putString("orgId", orgId);
        }
    }


    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        // The server's error message is dropped; callers receive only the tag, index id and the
        // fixed code 2001.
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        try {
            JSONObject obj = new JSONObject(result);
            List<Appointment> appointmentList = new ArrayList<>();
            // An empty top-level object still yields an empty list, which is dispatched as success
            // rather than failure.
            if (obj.length() > 0) {
                JSONArray signArray = JsonUtils.getArray(obj, "list");
                if (signArray != null) {
                    for (int i = 0; i < signArray.length(); ++i) {
                        // Array entries that are not JSON objects are skipped, so the result can
                        // be shorter than the array.
                        JSONObject resultObj = JsonUtils.getObjectAt(signArray, i);
                        if (resultObj != null) {
                            Appointment item = new Appointment();
                            item.setId(JsonUtils.getString(resultObj, "id"));
                            item.setPatientId(JsonUtils.getString(resultObj, "patientId"));
                            item.setPatientName(JsonUtils.getString(resultObj, "patientName"));
                            item.setPatientAvatar(JsonUtils.getString(resultObj, "avatar"));
                            // apptType here and takeStatus below are read as ints; every other
                            // field is read as a string.
                            item.setApptType(JsonUtils.getInt(resultObj, "apptType"));
                            item.setPlace(JsonUtils.getString(resultObj, "place"));
                            item.setCreateTime(JsonUtils.getString(resultObj, "createTime"));
                            item.setFaceTime(JsonUtils.getString(resultObj, "faceTime"));
                            item.setIsHour(JsonUtils.getString(resultObj, "isHour"));
                            item.setStatus(JsonUtils.getString(resultObj, "status"));
                            item.setTakeStatus(JsonUtils.getInt(resultObj, "takeStatus"));
                            appointmentList.add(item);
                        }
                    }
                }
            }
            // Also reached when "list" is missing, so the caller then receives an empty list.
            dispatchSuccess(tag, indexId, appointmentList);
        } catch (JSONException e) {
            Logger.e(e);
            // Unlike onFailure, the parse-error path passes an empty index id instead of the
            // caller's indexId.
            dispatchFailure(tag, "", 2001);
        }
    }
}
