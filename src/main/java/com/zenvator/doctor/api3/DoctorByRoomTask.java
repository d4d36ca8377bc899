/*
 * Fetches the doctors of one room within a hospital from the findDoctorByRoomId endpoint and maps
 * each entry of the reply's list array to a DoctorProfile. Callers set both ids through
 * setHospitalAndRoomIds. The parsed list goes to dispatchSuccess, and parse errors and server
 * failures both end in dispatchFailure with code 2001.
 */
package com.zenvator.doctor.api3;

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

public class DoctorByRoomTask extends ApiRequest<List<DoctorProfile>> {

	public DoctorByRoomTask(Context context) {
		super(context, "ip_port", "api-web/", "doctor/search/findDoctorByRoomId");
	}

	/**
	 * Both ids are sent as strings; childRoomId goes out under the key roomId.
	 */
	public void setHospitalAndRoomIds(String hospitalId, String childRoomId){
        putString("hospitalId", hospitalId);
        putString("roomId", childRoomId);
    }

    @Override
    protected void onSuccess2(String returnCode, String returnMessage, String otherDate, String param) {
        try {
            JSONObject root = new JSONObject(returnMessage);
            List<DoctorProfile> result = new ArrayList<>();
            // A missing list array yields an empty list that still reaches dispatchSuccess.
            JSONArray array = JsonUtils.getJsonArray(root, "list");
            if(array != null) {
                DoctorProfile item;
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    obj = JsonUtils.getJsonObjectAt(array, i);
                    // Null entries are skipped, so the result can be shorter than the array.
                    if (obj != null) {
                        item = new DoctorProfile();
                        item.setId(JsonUtils.getString(obj, "doctorId"));
                        item.setName(JsonUtils.getString(obj, "doctorName"));
                        item.setHospitalName(JsonUtils.getString(obj, "hospitalName"));
                        // Here the room, title and exports text come from roomName, title and
                        // exportDescription, not the troom, doctorTitle and doctorExports keys
                        // used by the by-room-name task.
                        item.setRoomName(JsonUtils.getString(obj, "roomName"));
                        item.setTitle(JsonUtils.getString(obj, "title"));
                        item.setAvatar(JsonUtils.getString(obj, "avatar"));
                        item.setExports(JsonUtils.getString(obj, "exportDescription"));
                        result.add(item);
                    }
                }
            }
            dispatchSuccess(otherDate, param, result);
        } catch (JSONException e) {
            Logger.error(e);
            // On a parse error an empty string replaces param; onFailure keeps param.
            dispatchFailure(otherDate, "", 2001);
        }
    }

	@Override
	protected void onFailure(String returnCode, String returnMessage, String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}

}
