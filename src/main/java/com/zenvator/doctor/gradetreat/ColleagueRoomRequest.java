/*
 * Queries the rooms under an organization, which is sent as hospitalId through addHospitalId. Each
 * object in the response's "list" becomes a RoomInfo holding its id, orgRealName and status. The
 * list goes to dispatchSuccess, and parse errors and server failures go to dispatchFailure with
 * code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.core.model.RoomInfo;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询 机构下所有诊室
 */

public class ColleagueRoomRequest extends ApiRequest<List<RoomInfo>> {

    public ColleagueRoomRequest(Context context) {
        super(context, "ip_port", "api-web/", "guide/colleague/room");
    }

    /**
     * The organization id is sent under the key "hospitalId". Call this before sending, since the
     * class sets no other parameter.
     */
    public void addHospitalId(String orgId) {
        putString("hospitalId", orgId);
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<RoomInfo> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray roomArray = JsonUtils.getArray(response, "list");
            if (roomArray != null) {
                for (int i = 0; i < roomArray.length(); i++) {
                    JSONObject roomOject = JsonUtils.getObject(roomArray, i);
                    if (roomOject != null) {
                        RoomInfo room = new RoomInfo();
                        // The entry's plain "id" field becomes the room's org id.
                        room.setRoomOrgId(JsonUtils.getString(roomOject, "id"));
                        room.setRoomOrgName(JsonUtils.getString(roomOject, "orgRealName"));
                        room.setStatus(JsonUtils.getString(roomOject, "status"));

                        mList.add(room);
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
        // The fourth argument is the message; the code is not checked.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
