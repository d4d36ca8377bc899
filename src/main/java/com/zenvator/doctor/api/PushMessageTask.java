/*
 * Pages through push messages via the Control.do gateway and returns each as a PushMessage holding
 * time, patient name and content. setPage builds the request from a platform marker, the service
 * code and a data object with the page number and a fixed page size. onSuccess2 maps each object
 * in messageList; a missing list gives an empty result and a parse error reports code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushMessageTask extends ApiRequest<List<PushMessage>> {

    public PushMessageTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * 设置页数
     */
    public void setPage(int page) {
        // Builds {"page": {"curpage": page, "pagesize": 20}}; callers choose only the page number,
        // and a JSONException while building is only logged.
        JSONObject pageObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            pageObj.put("curpage", page);
            pageObj.put("pagesize", 20);
            dataObj.put("page", pageObj);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("plant", "ANDROID");
        putString("servicecode", "IPatientMessageService_findPushMessage");
        putJsonObject("data", dataObj);
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        try {
            List<PushMessage> pushList = new ArrayList<>();
            JSONArray pushArray = JsonUtils.getArray(new JSONObject(result), "messageList");
            if (pushArray != null) {
                for (int i = 0; i < pushArray.length(); ++i) {
                    JSONObject pushObj = JsonUtils.getObjectAt(pushArray, i);
                    if (pushObj != null) {
                        PushMessage pushMessage = new PushMessage();
                        // Server keys differ from model fields: createTime goes to time, pat_name
                        // to name and messContent to message.
                        pushMessage.setTime(JsonUtils.getString(pushObj, "createTime"));
                        pushMessage.setName(JsonUtils.getString(pushObj, "pat_name"));
                        pushMessage.setMessage(JsonUtils.getString(pushObj, "messContent"));
                        pushList.add(pushMessage);
                    }
                }
            }
            dispatchSuccess(tag, indexId, pushList);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
