/*
 * Sends one organization id to the orgRoomList endpoint and parses the reply's "list" array into
 * RoomInfo objects. queryRoomsByOrg supplies the only parameter. Null entries are skipped, a
 * missing list gives an empty success, and malformed JSON gives failure code 2001.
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
 * Lists the rooms of one organization as RoomInfo items.
 */
public class OrgRoomListRequest extends ApiRequest<List<RoomInfo>> {

    public OrgRoomListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/orgRoomList");
    }

    public void queryRoomsByOrg(String orgId){
        // The orgId key is the only parameter this request sends.
        putString("orgId", orgId);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            List<RoomInfo> list = new ArrayList<>();
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            JSONObject jObj;
            // With no "list" in the body, the dispatched list is empty rather than null.
            if(null != jArr){
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    // A null entry is skipped, so the list can be shorter than the array.
                    if(null != jObj){
                        RoomInfo roomOrg = new RoomInfo();
                        // The entry's "roomId" and "roomName" become the RoomInfo id and name.
                        roomOrg.setRoomOrgId(JsonUtils.getString(jObj, "roomId"));
                        roomOrg.setRoomOrgName(JsonUtils.getString(jObj, "roomName"));
                        list.add(roomOrg);
                    }
                }
            }
            // The server's msg travels with the parsed rooms to the success listener.
            dispatchSuccess(tag, msg, list);
        } catch (JSONException e){
            Logger.error(e);
            // A parse error fails with an empty message, unlike onFailure, which forwards the
            // server's msg.
            dispatchFailure(tag, "", 2001);
        }
    }
}
