/*
 * Builds a request to the DoctorClient/Control.do endpoint with a friend-lookup service code and a
 * data body of {"model":{}}, then parses the reply into DoctorProfile objects. onSuccess2 reads
 * the "friends" array, copies ten string fields from each object entry into a profile, and passes
 * the list to dispatchSuccess. Server failures and malformed JSON both go to dispatchFailure with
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

/**
 * 获取所有好友
 */
public class FindAllFriendsTask extends ApiRequest<List<DoctorProfile>> {
    public FindAllFriendsTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        JSONObject model = new JSONObject();
        // SS wraps the empty model object, so the value sent under "data" is {"model":{}}.
        JSONObject SS = new JSONObject();
        // If building the wrapper throws JSONException, the error is only logged and SS is still sent as
        // data in whatever state it reached.
        try {
            SS.put("model", model);
        } catch (JSONException e) {
            Logger.error(e);
        }
        putString("servicecode", "IFriendService_findAllFriend");
        putString("plant", "ANDROID");
        putJsonObject("data", SS);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            List<DoctorProfile> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            // When getArray returns null the loop is skipped and success is still dispatched, with
            // an empty list.
            JSONArray array = JsonUtils.getArray(jsonObject, "friends");
            if (array !=null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObjItem = JsonUtils.getObject(array, i);
                    // Entries for which getObject returns null are skipped instead of failing the
                    // whole parse, so an array of three items with one null result yields a list
                    // of two.
                    if (jsonObjItem != null) {
                        DoctorProfile info = new DoctorProfile();
                        info.setName(JsonUtils.getString(jsonObjItem, "friendName"));
                        info.setRoomName(JsonUtils.getString(jsonObjItem, "troom"));
                        info.setId(JsonUtils.getString(jsonObjItem, "friendId"));
                        info.setTitle(JsonUtils.getString(jsonObjItem, "doctorTitle"));
                        info.setExports(JsonUtils.getString(jsonObjItem, "doctorExports"));
                        info.setHospitalName(JsonUtils.getString(jsonObjItem, "hosName"));
                        info.setAvatar(JsonUtils.getString(jsonObjItem, "pictureName"));
                        info.setZzStatus(JsonUtils.getString(jsonObjItem, "zzStatus"));
                        info.setHzStatus(JsonUtils.getString(jsonObjItem, "hzStatus"));
                        info.setLyStatus(JsonUtils.getString(jsonObjItem, "lyStatus"));
                        list.add(info);
                    }
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (JSONException e) {
            Logger.error(e);
            // Parse errors reuse the failure code 2001 from onFailure but pass an empty message
            // instead of the server's msg.
            dispatchFailure(code, "", 2001);
        }
    }
}
