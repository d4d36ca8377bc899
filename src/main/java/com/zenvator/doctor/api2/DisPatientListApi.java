package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import lib.json.JsonError;
import lib.json.JsonList;
import lib.json.JsonMap;

import java.util.ArrayList;
import java.util.List;

public class DisPatientListApi extends ApiRequest<List<String>> {

    private JsonList idList;

    public DisPatientListApi(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/doctor/chat/disPatientList");
        idList = new JsonList();
        // setQueryParams appends to this same idList after it is handed to putArray.
        putArray("IMIDList", idList);
    }

    /**
     * Each call appends one {IMID, orgId} entry. Repeated calls accumulate and are not
     * de-duplicated.
     */
    public void setQueryParams(String inquisitionId, String orgId) {
        JsonMap obj = new JsonMap();
        try {
            obj.put("IMID", inquisitionId);
            obj.put("orgId", orgId);
        } catch (JsonError e) {
            Logger.e(e);
        }
        idList.add(obj);
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        dispatchFailure(actionId,token,2001);
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        try {
            JsonMap jsonObject = new JsonMap(data);
            List<String> stopIdList = new ArrayList<>();

            JsonList arr = JsonUtils.getArray(jsonObject, "list");
            if(arr != null){
                for(int i=0 ;i<arr.length();i++){
                    // Each list element is read as a string.
                    stopIdList.add(arr.stringAt(i));
                }
            }
            dispatchSuccess(actionId, token, stopIdList);
        } catch (JsonError e) {
            Logger.e(e);
            dispatchFailure(actionId,"",2001);
        }
    }
}
