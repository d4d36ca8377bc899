package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.common.model.RoomOrg;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rooms of one organization as RoomOrg items.
 */
public class OrgRoomListRequest extends ApiRequest<List<RoomOrg>> {

    public OrgRoomListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/orgRoomList");
    }

    public void queryRoomsByOrg(String orgId){
        putString("orgId", orgId);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            c_2 root = new c_2(response);
            List<RoomOrg> list = new ArrayList<>();
            a_2 jArr = JsonUtils.getJsonArray(root, "list");
            c_2 jObj;
            if(null != jArr){
                for (int i = 0; i < jArr.k(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if(null != jObj){
                        RoomOrg roomOrg = new RoomOrg();
                        // The entry's "roomId" and "roomName" become the RoomOrg id and name.
                        roomOrg.setRoomOrgId(JsonUtils.getString(jObj, "roomId"));
                        roomOrg.setRoomOrgName(JsonUtils.getString(jObj, "roomName"));
                        list.add(roomOrg);
                    }
                }
            }
            // Reached with an empty list when "list" is absent or all of its entries are null.
            dispatchSuccess(tag, msg, list);
        } catch (b_2 e){
            Logger.error(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
