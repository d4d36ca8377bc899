/*
 * Pages through doctors with the same findDoctor service and reply format as DoctorFilterListTask,
 * but filters only by export. requestDoctorList builds the data parameter. onSuccess2 maps
 * doctorList entries to DoctorProfile objects and dispatches them. Parse errors and server
 * failures report 2001.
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

public class DoctorListTask extends ApiRequest<List<DoctorProfile>> {

	public DoctorListTask(Context context) {
		super(context, "ip_port", "DoctorClient/Control.do");
	}
	
	/**
	 * Page size is fixed at 20, and roomid and docName are sent empty, so only curPage and the
	 * export value vary between calls. Room or name filtering needs DoctorFilterListTask instead.
	 */
	public void requestDoctorList(int curPage, String yourProvider) {

		JSONObject page = new JSONObject();
		JSONObject content = new JSONObject();
		JSONObject model = new JSONObject();
		try {
			model.put("export", yourProvider);
			model.put("roomid", "");
			model.put("docName", "");
			
			page.put("pagesize", 20);
			page.put("curpage", curPage);
			content.put("page", page);
			content.put("model", model);
		} catch (JSONException e) {
			// Only logged; the service code and the data built so far are still added.
			Logger.error(e);
		}

		putString("servicecode", "IDoctorRelationService_findDoctor");
		putString("plant", "ANDROID");
		putJsonObject("data", content);
		
	}
	
	@Override
	protected void onSuccess2(String returnCode, String returnMessage,
			String otherDate, String param) {

        try {
            List<DoctorProfile> result = new ArrayList<>();
            JSONObject root = new JSONObject(returnMessage);
            // A missing doctorList gives an empty list that still counts as success.
            JSONArray array = JsonUtils.getJsonArray(root, "doctorList");
            if(array != null){
                for(int i = 0;i < array.length();i++){
                    JSONObject obj = JsonUtils.getJsonObjectAt(array, i);
                    if(obj != null){
                        DoctorProfile p = new DoctorProfile();
                        p.setId(JsonUtils.getString(obj, "id"));
                        p.setName(JsonUtils.getString(obj, "docName"));
                        p.setAvatar(JsonUtils.getString(obj, "headSculpture"));
                        p.setHospitalName(JsonUtils.getString(obj, "hospital"));
                        p.setRoomName(JsonUtils.getString(obj, "troom"));
                        p.setTitle(JsonUtils.getString(obj, "title"));
                        p.setExports(JsonUtils.getString(obj, "exportDescription"));
                        // Every key matches DoctorFilterListTask's parser, so a change to the
                        // doctorList format affects both tasks.
                        p.setZzStatus(JsonUtils.getString(obj, "zzStatus"));
                        p.setHzStatus(JsonUtils.getString(obj, "hzStatus"));
                        p.setLyStatus(JsonUtils.getString(obj, "lyStatus"));
                        result.add(p);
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
	protected void onFailure(String returnCode, String returnMessage,
			String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}

}
