/*
 * Looks up ICD entries by room and name, one page at a time. setIcdQuery sets the filters.
 * onSuccess2 reads each entry's id, name and name-with-room into IcdItem objects and dispatches
 * the list. Parse errors and server failures report 2001.
 */
package com.zenvator.doctor.api3;

import android.content.Context;
import android.text.TextUtils;

import app.model.IcdItem;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IcdListTask extends ApiRequest<List<IcdItem>> {

    public IcdListTask(Context context) {
        super(context, "ip_port", "api-web/",  "doctor/icd/findIcdListByRoomId");
    }

    /**
     * roomId and icdName are added only when non-empty, so a blank value drops that filter instead
     * of sending an empty string. page is always sent, even when it is 0.
     */
    public void setIcdQuery(String roomId, String name, int curPage) {
        if(!TextUtils.isEmpty(roomId)) {
            putString("roomId", roomId);
        }
        if(!TextUtils.isEmpty(name)) {
            putString("icdName", name);
        }
        putInt("page", curPage);
    }
    
    @Override
    protected void onSuccess2(String returnCode, String returnMessage, String otherDate, String param) {
    
        try {
            List<IcdItem> result = new ArrayList<>();
            // The body must be a bare JSON array; an object or empty text throws JSONException and
            // ends in failure 2001.
            JSONArray array = new JSONArray(returnMessage);
            for(int i = 0;i < array.length();i++){
                JSONObject obj = JsonUtils.getJsonObjectAt(array, i);
                // Null entries are skipped, so the result can be shorter than the array.
                if(obj != null) {
                    IcdItem item = new IcdItem();
                    item.setIcdId(JsonUtils.getString(obj, "icdId"));
                    item.setIcdName(JsonUtils.getString(obj, "icdName"));
                    item.setIcdNameWithRoom(JsonUtils.getString(obj, "icdNameWithRoom"));
                    result.add(item);
                }
            }
            dispatchSuccess(otherDate, param, result);
            
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(otherDate, "", 2001);
        }
    }
    
    @Override
    protected void onFailure(String returnCode, String returnMessage, String otherDate, String param) {
        dispatchFailure(otherDate, param, 2001);
    }
    
}
