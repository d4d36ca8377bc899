/*
 * Searches doctors by name through the searchDoctorByName endpoint. setDoctorName sets the single
 * parameter. onSuccess2 maps the reply's list array to DoctorProfile objects and dispatches them.
 * Parse errors and server failures report 2001.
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

public class DoctorSearchByNameTask extends ApiRequest<List<DoctorProfile>> {

	public DoctorSearchByNameTask(Context context) {
		super(context, "ip_port", "api-web/", "doctor/search/searchDoctorByName");
	}

	/**
	 * The name is the only parameter and no page is sent, so the reply is read as one list.
	 */
	public void setDoctorName(String doctorName){
        putString("doctorName", doctorName);
    }

    @Override
    protected void onSuccess2(String returnCode, String returnMessage, String otherDate, String param) {
        try {
            JSONObject root = new JSONObject(returnMessage);
            List<DoctorProfile> result = new ArrayList<>();
            JSONArray array = JsonUtils.getJsonArray(root, "list");
            if(array != null) {
                DoctorProfile item;
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    // A profile is created before the null check; for a null entry it is simply
                    // dropped, so null entries never reach the result.
                    item = new DoctorProfile();
                    obj = JsonUtils.getJsonObjectAt(array, i);
                    if (obj != null) {
                        // Keys match DoctorByRoomTask's reply: roomName, title and
                        // exportDescription.
                        item.setName(JsonUtils.getString(obj, "doctorName"));
                        item.setRoomName(JsonUtils.getString(obj, "roomName"));
                        item.setTitle(JsonUtils.getString(obj, "title"));
                        item.setId(JsonUtils.getString(obj, "doctorId"));
                        item.setHospitalName(JsonUtils.getString(obj, "hospitalName"));
                        item.setAvatar(JsonUtils.getString(obj, "avatar"));
                        item.setExports(JsonUtils.getString(obj, "exportDescription"));
                        result.add(item);
                    }
                }
            }
            dispatchSuccess(otherDate, param, result);
        } catch (JSONException e) {
            Logger.error(e);
            // A parse failure passes an empty string in place of param.
            dispatchFailure(otherDate, "", 2001);
        }
    }

	@Override
	protected void onFailure(String returnCode, String returnMessage, String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}

}
