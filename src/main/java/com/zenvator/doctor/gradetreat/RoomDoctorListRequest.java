/*
 * Pages through the doctors of one room in an organization and parses each object in "list" into a
 * DoctorProfile. Each profile holds an id, name, avatar, hospital, room, title and exports.
 * queryRoomDoctors sets the page and filters before sending. Server errors and malformed JSON both
 * fail with code 2001, and a missing list gives an empty success.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.DoctorProfile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RoomDoctorListRequest extends ApiRequest<List<DoctorProfile>> {

    public RoomDoctorListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/roomDoctorList");
    }

    public void queryRoomDoctors(int pageNo, String orgId, String roomId, String doctorId) {
        // curPage goes out as an int, while the ids go out as strings.
        putInt("curPage", pageNo);
        putString("orgId", orgId);
        putString("roomId", roomId);
        // The doctorId key is sent alongside the org and room ids.
        putString("doctorId", doctorId);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            List<DoctorProfile> adviceList = new ArrayList<>();
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            JSONObject jObj;
            if (null != jArr) {
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if (null != jObj) {
                        DoctorProfile doctorProfile = new DoctorProfile();
                        // The response keys carry a "doctor" prefix: "doctorId" fills id and
                        // "doctorName" fills name.
                        doctorProfile.setId(JsonUtils.getString(jObj, "doctorId"));
                        doctorProfile.setName(JsonUtils.getString(jObj, "doctorName"));
                        doctorProfile.setAvatar(JsonUtils.getString(jObj, "avatar"));
                        doctorProfile.setHospitalName(JsonUtils.getString(jObj, "hospitalName"));
                        doctorProfile.setRoomName(JsonUtils.getString(jObj, "roomName"));
                        // "doctorTitle" and "doctorExports" fill title and exports, both as raw
                        // strings.
                        doctorProfile.setTitle(JsonUtils.getString(jObj, "doctorTitle"));
                        doctorProfile.setExports(JsonUtils.getString(jObj, "doctorExports"));
                        // Only non-null array entries become profiles, so the result may be
                        // shorter than the array.
                        adviceList.add(doctorProfile);
                    }
                }
            }

            dispatchSuccess(tag, msg, adviceList);
        } catch (JSONException e) {
            Logger.error(e);
            // A parse error drops the partial list and fails with an empty message and code 2001.
            dispatchFailure(tag, "", 2001);
        }
    }
}
