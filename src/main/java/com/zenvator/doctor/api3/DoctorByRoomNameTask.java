/*
 * Requests doctors for a room name from the findDoctorByRoomName endpoint and turns the reply into
 * DoctorProfile objects. Callers first supply the page and room name through setPageAndRoomName.
 * onSuccess2 then parses returnMessage and passes the list, with otherDate and param, to
 * dispatchSuccess. A malformed reply or a server failure is reported through dispatchFailure with
 * code 2001.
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

public class DoctorByRoomNameTask extends ApiRequest<List<DoctorProfile>> {

	public DoctorByRoomNameTask(Context context) {
		super(context, "ip_port", "api-web/", "doctor/search/findDoctorByRoomName");
	}

	/**
	 * Sends curPage as an int parameter and roomName as a string parameter. The reply parsing
	 * reads no paging data, so the caller must track which page it asked for.
	 */
	public void setPageAndRoomName(int curPage, String roomName){
        putInt("curPage", curPage);
        putString("roomName", roomName);
    }

    @Override
    protected void onSuccess2(String returnCode, String returnMessage, String otherDate, String param) {
        try {
            List<DoctorProfile> result = new ArrayList<>();
            JSONObject root = new JSONObject(returnMessage);
            // Entries come from the listDoctor array. If that array is absent the list stays empty
            // and success is still dispatched, so an empty result does not mean failure.
            JSONArray array = JsonUtils.getJsonArray(root, "listDoctor");
            if(array != null) {
                DoctorProfile item;
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    obj = JsonUtils.getJsonObjectAt(array, i);
                    if (obj != null) {
                        item = new DoctorProfile();
                        item.setId(JsonUtils.getString(obj, "doctorId"));
                        item.setName(JsonUtils.getString(obj, "doctorName"));
                        item.setAvatar(JsonUtils.getString(obj, "avatar"));
                        item.setHospitalName(JsonUtils.getString(obj, "hospitalName"));
                        // This endpoint names the room troom, the title doctorTitle and the
                        // exports text doctorExports. Other doctor tasks here read different keys
                        // for the same setters, so each parser keeps its own mapping.
                        item.setRoomName(JsonUtils.getString(obj, "troom"));
                        item.setTitle(JsonUtils.getString(obj, "doctorTitle"));
                        item.setExports(JsonUtils.getString(obj, "doctorExports"));
                        result.add(item);
                    }
                }
            }
            dispatchSuccess(otherDate, param, result);
        } catch (JSONException e) {
            Logger.error(e);
            // A malformed reply passes an empty string in place of param, while onFailure passes
            // param through; both use 2001.
            dispatchFailure(otherDate, "", 2001);
        }
    }

	@Override
	protected void onFailure(String returnCode, String returnMessage, String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}

}
