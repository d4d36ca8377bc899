/*
 * Fetches appointment records for an organization and maps each object in the response's "list"
 * array to an Appointment. Callers supply the filter through addOrgBookParams first. onSuccess2
 * builds the list and passes it to dispatchSuccess. A body that cannot be parsed, like any server
 * failure, ends in dispatchFailure with code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.Appointment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrgBooksRequest extends ApiRequest<List<Appointment>> {
    public OrgBooksRequest(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/doctor/getOrgBooks");
    }

    /**
     * isAll is sent as the string "1" or "0", so true becomes "1". orgId, createTime and faceTime
     * are put as given.
     */
    public void addOrgBookParams(boolean isAll, String orgId, String createTime, String faceTime) {
        putString("isAll", isAll ? "1" : "0");
        putString("orgId", orgId);
        putString("createTime", createTime);
        putString("faceTime", faceTime);
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            JSONObject response = new JSONObject(resultMsg);
            List<Appointment> mList = new ArrayList<>();
            JSONArray orderArray = JsonUtils.getArray(response, "list");
            // An absent list still reports success with an empty result, and null elements are
            // skipped.
            if (orderArray != null) {
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject orderObject = JsonUtils.getObject(orderArray, i);
                    if (orderObject != null) {
                        Appointment appointment = new Appointment();
                        appointment.setId(JsonUtils.getString(orderObject, "id"));
                        appointment.setPatientId(JsonUtils.getString(orderObject, "patientId"));
                        appointment.setPatientName(JsonUtils.getString(orderObject, "patientName"));
                        appointment.setPatientAvatar(JsonUtils.getString(orderObject, "avatar"));
                        // apptType and takeStatus are read as ints; every other field is read as a
                        // string.
                        appointment.setApptType(JsonUtils.getInt(orderObject, "apptType"));
                        appointment.setPlace(JsonUtils.getString(orderObject, "place"));
                        appointment.setCreateTime(JsonUtils.getString(orderObject, "createTime"));
                        appointment.setFaceTime(JsonUtils.getString(orderObject, "faceTime"));
                        appointment.setIsHour(JsonUtils.getString(orderObject, "isHour"));
                        // The server's "fileId" field is stored as the appointment number.
                        appointment.setAppointNum(JsonUtils.getString(orderObject, "fileId"));
                        appointment.setOrgId(JsonUtils.getString(orderObject, "orgId"));
                        appointment.setClinicName(JsonUtils.getString(orderObject, "clinicName"));
                        appointment.setStatus(JsonUtils.getString(orderObject, "status"));
                        appointment.setTakeStatus(JsonUtils.getInt(orderObject, "takeStatus"));

                        mList.add(appointment);
                    }
                }
            }
            dispatchSuccess(requestAction, resultRemark, mList);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requestAction, "", 2001);
        }
    }

    @Override
    protected void onFailure(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        // Here the fourth parameter is named resultRemark. It is still the value forwarded as the
        // message, and the first argument is ignored.
        dispatchFailure(requestAction, resultRemark, 2001);
    }
}
