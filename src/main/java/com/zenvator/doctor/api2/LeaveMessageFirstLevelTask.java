/*
 * Downloads the first-level leave-message list and saves each entry through the shared
 * MessageManager singleton instead of returning it. Success carries a null value, so callers learn
 * only that the save pass finished and must read the messages from MessageManager.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.message3.MessageManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveMessageFirstLevelTask extends ApiRequest<Void> {

    public LeaveMessageFirstLevelTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/leavemessage/firstLevelList");
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        dispatchFailure(requestId, error, 2001);
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            JSONObject object = new JSONObject(result);
            // An empty result object saves nothing and still reports success.
            if (object.length() > 0) {
                MessageManager messageManager = MessageManager.getInstance();
                JSONArray array = JsonUtils.getArray(object, "list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = JsonUtils.getObject(array, i);
                        if (temp != null) {
                            // Each non-null entry is handed over as raw JSON, and parsing it is
                            // left to saveLeaveMessage.
                            messageManager.saveLeaveMessage(temp);
                        }
                    }
                }
            }
            dispatchSuccess(requestId, message, null);
        } catch (Exception e) {
            // Any exception, including one thrown by saveLeaveMessage, gives failure 2001, and
            // entries saved before it stay saved.
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
