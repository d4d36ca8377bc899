/*
 * Requests one page of colleague doctors within an organization and maps each object in the
 * response's "list" array to a DoctorProfile. Callers set the query with addColleagueParams before
 * the request is sent. onSuccess2 then builds the list and passes it to dispatchSuccess, while
 * parse errors and server failures both go to dispatchFailure with code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.DoctorProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取科室内同事列表
 */

public class ColleagueDoctorRequest extends ApiRequest<List<DoctorProfile>> {

    public ColleagueDoctorRequest(Context context) {
        super(context, "ip_port", "api-web/", "guide/colleague/doctor");
    }

    /**
     * Always sends currentPage and orgId, with the roomId argument sent under the key "orgId".
     * doctorId is sent under "patientId" only when TextUtils.isEmpty is false, so a null or empty
     * id leaves that key out.
     */
    public void addColleagueParams(int currentPage, String roomId, String doctorId) {
        putInt("currentPage", currentPage);
        putString("orgId", roomId);
        if (!TextUtils.isEmpty(doctorId)) {
            putString("patientId", doctorId);
        }
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<DoctorProfile> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray doctorArray = JsonUtils.getArray(response, "list");
            // An absent list still gives a successful, empty result.
            if (doctorArray != null) {
                for (int i = 0; i < doctorArray.length(); i++) {
                    JSONObject doctorObject = JsonUtils.getObject(doctorArray, i);
                    // Null elements are skipped rather than failing the whole page.
                    if (doctorObject != null) {
                        DoctorProfile doctorInfo = new DoctorProfile();
                        doctorInfo.setId(JsonUtils.getString(doctorObject, "doctorId"));
                        doctorInfo.setName(JsonUtils.getString(doctorObject, "doctorName"));
                        doctorInfo.setAvatar(JsonUtils.getString(doctorObject, "avatar"));
                        doctorInfo.setHospitalName(JsonUtils.getString(doctorObject, "hospitalName"));
                        doctorInfo.setRoomName(JsonUtils.getString(doctorObject, "roomName"));
                        doctorInfo.setTitle(JsonUtils.getString(doctorObject, "doctorTitle"));
                        doctorInfo.setExports(JsonUtils.getString(doctorObject, "doctorExports"));
                        doctorInfo.setOrgId(JsonUtils.getString(doctorObject, "orgId"));
                        mList.add(doctorInfo);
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
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        // Forwards the fourth argument as the message; the code argument is ignored.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
