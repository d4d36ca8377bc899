/*
 * Sends a list of IMID and orgId pairs and returns the server's "list" array as a list of strings.
 * The JSON array is created and registered under IMIDList in the constructor. Each setQueryParams
 * call appends one pair to that same array instance.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DisPatientListApi extends ApiRequest<List<String>> {

    /**
     * Shared between the constructor, which passes it to putArray, and setQueryParams, which
     * appends to it.
     */
    private JSONArray idList;

    public DisPatientListApi(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/doctor/chat/disPatientList");
        idList = new JSONArray();
        putArray("IMIDList", idList);
    }

    /**
     * Each call appends one object, so calling twice with the same values adds a duplicate entry.
     * A JSONException while filling the object is only logged, and the object is appended anyway.
     */
    public void setQueryParams(String inquisitionId, String orgId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("IMID", inquisitionId);
            obj.put("orgId", orgId);
        } catch (JSONException e) {
            Logger.e(e);
        }
        idList.put(obj);
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        dispatchFailure(actionId,token,2001);
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            List<String> stopIdList = new ArrayList<>();

            JSONArray arr = JsonUtils.getArray(jsonObject, "list");
            if(arr != null){
                for(int i=0 ;i<arr.length();i++){
                    // If reading any element throws, the partly built list is dropped and failure
                    // 2001 is dispatched instead.
                    stopIdList.add(arr.getString(i));
                }
            }
            dispatchSuccess(actionId, token, stopIdList);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(actionId,"",2001);
        }
    }
}
