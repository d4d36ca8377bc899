/*
 * Searches doctors through the IDoctorRelationService_findDoctor service on
 * DoctorClient/Control.do, with filters for export, room and doctor name plus paging.
 * setSearchParams packs the filters into a nested JSON data parameter. onSuccess2 maps the
 * doctorList array to DoctorProfile objects, including three status strings. Parse errors and
 * server failures end in dispatchFailure with code 2001.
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

public class DoctorFilterListTask extends ApiRequest<List<DoctorProfile>> {

	public DoctorFilterListTask(Context context) {
		super(context, "ip_port", "DoctorClient/Control.do");
	}

	/**
	 * Builds data as {page:{pagesize, curpage}, model:{export, roomid, docName}} and sends it with
	 * the fixed servicecode and plant ANDROID. For example, setSearchParams(2, 10, "e", "r", "")
	 * sends pagesize 10, curpage 2 and an empty docName.
	 */
	public void setSearchParams(int curPage,int pageSize,String exportId,String roomId,String docName) {

		JSONObject page = new JSONObject();
		JSONObject content = new JSONObject();
		JSONObject model = new JSONObject();
		try {
			model.put("export", exportId);
			model.put("roomid", roomId);
			model.put("docName", docName);
			
			page.put("pagesize", pageSize);
			page.put("curpage", curPage);
			content.put("page", page);
			content.put("model", model);
		} catch (JSONException e) {
			Logger.error(e);
		}

		// Requests to Control.do choose the service through servicecode; DoctorListTask uses the
		// same code.
		putString("servicecode", "IDoctorRelationService_findDoctor");
		putString("plant", "ANDROID");
		putJsonObject("data", content);
		
	}
	
	@Override
	protected void onSuccess2(String returnCode, String returnMessage,
			String otherDate, String param) {
        try {
            JSONObject root = new JSONObject(returnMessage);
            List<DoctorProfile> result = new ArrayList<>();
            // A missing doctorList gives an empty list that is still dispatched as success.
            JSONArray jsonArray = JsonUtils.getJsonArray(root, "doctorList");
            if(jsonArray != null){
                JSONObject jsonObject;
                DoctorProfile item;
                for(int i = 0;i < jsonArray.length();i++){
                    jsonObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                    if(jsonObject != null){
                        item = new DoctorProfile();
                        item.setId(JsonUtils.getString(jsonObject, "id"));
                        item.setName(JsonUtils.getString(jsonObject, "docName"));
                        item.setHospitalName(JsonUtils.getString(jsonObject, "hospital"));
                        item.setRoomName(JsonUtils.getString(jsonObject, "troom"));
                        item.setTitle(JsonUtils.getString(jsonObject, "title"));
                        // In this reply the avatar comes from headSculpture and the hospital name
                        // from hospital.
                        item.setAvatar(JsonUtils.getString(jsonObject, "headSculpture"));
                        item.setExports(JsonUtils.getString(jsonObject, "exportDescription"));
                        
                        // The three statuses are stored as read, without the zero folding that
                        // DoctorDetailTask applies.
                        item.setZzStatus(JsonUtils.getString(jsonObject, "zzStatus"));
                        item.setHzStatus(JsonUtils.getString(jsonObject, "hzStatus"));
                        item.setLyStatus(JsonUtils.getString(jsonObject, "lyStatus"));
                        result.add(item);
                    }
                }
            }
            dispatchSuccess(otherDate, param, result);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(otherDate, "", 2001);
        }
	}

	@Override
	protected void onFailure(String returnCode, String returnMessage,
			String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}

}
