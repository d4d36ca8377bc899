/*
 * Receives JPush callbacks for this app. On registration the registration id is stored in
 * UserConfig. A custom message is ignored while push is stopped. Otherwise its extra JSON is read,
 * and a msgType of 1 with a non-empty id queues an UnsentMessageHandler on the shared
 * RequestQueue.
 */
package com.zenvator.doctor.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.userconfig.UserConfig;
import app.util.JsonUtils;
import app.util.Logger;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import app.http.request.RequestQueue;
import com.zenvator.doctor.message2.UnsentMessageHandler;
import com.zenvator.doctor.gyt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e("PushMessageReceiver", "[onMessage] " + customMessage);
        handleCustomMessage(context, customMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.e("PushMessageReceiver", "[onRegister] " + registrationId);
        // Saved so later code can read the id from UserConfig.
        UserConfig.getInstance().saveRegistrationId(registrationId);
    }

    private void handleCustomMessage(Context context, CustomMessage customMessage) {
        // While push is stopped for the app, incoming custom messages are ignored entirely.
        if (JPushInterface.isPushStopped(context.getApplicationContext())) {
            return;
        }

        try {
            // extra must be a JSON object; a missing one reads as empty. A JSONException is logged
            // and the message is dropped.
            JSONObject jsonObj = new JSONObject(customMessage.extra == null ? "{}" : customMessage.extra);
            String title = "";
            // An empty message text falls back to the yb_new_notice string resource.
            if (TextUtils.isEmpty(customMessage.message)) {
                title = context.getString(R.string.yb_new_notice);
            } else {
                title = customMessage.message;
            }
            String orderId = JsonUtils.getString(jsonObj, "id");
            // A missing msgType reads as -1, which matches no handled type.
            int msgType = JsonUtils.getInt(jsonObj, "msgType", -1);
            String mediaSound = JsonUtils.getString(jsonObj, "sound");
            // Only msgType 1 with a non-empty id starts work; e.g. msgType 1 with no id does
            // nothing.
            if (msgType == 1) {
                if (!TextUtils.isEmpty(orderId)) {
                    UnsentMessageHandler messageHandler = new UnsentMessageHandler(context);
                    RequestQueue.getInstance().enqueue(messageHandler);
                }
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
    }
}
