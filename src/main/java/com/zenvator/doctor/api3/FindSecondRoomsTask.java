/*
 * Fetches second-level rooms from doctor/rooms/getSecondRooms with no request parameters and maps
 * each object in the reply's "list" array to a RoomItem with a name and an id. Results go to
 * dispatchSuccess, while server failures or bad JSON go to dispatchFailure with code 2001.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.bean.RoomItem;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取二级科室列表
 */
public class FindSecondRoomsTask extends ApiRequest<List<RoomItem>> {
    public FindSecondRoomsTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/rooms/getSecondRooms");
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            List<RoomItem> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = JsonUtils.getArray(jsonObject, "list");
            // A null array is not an error: success is dispatched with an empty list.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getObject(array, i);
                    // Entries that getObject cannot return as an object are skipped, so the result
                    // can be shorter than the array.
                    if (object != null) {
                        RoomItem roomInfo = new RoomItem();
                        roomInfo.setRoomName(JsonUtils.getString(object, "roomName"));
                        roomInfo.setRoomId(JsonUtils.getString(object, "roomId"));
                        list.add(roomInfo);
                    }
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }
    }
}
