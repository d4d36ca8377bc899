/*
 * Requests the details of one chat session by its IMID and flattens the returned JSON object into
 * a map. name, uid, bizId, orgId and orgShortName are read as strings, and status and type as
 * ints. The map goes to dispatchSuccess, while a server failure or any error while reading the
 * body goes to dispatchFailure with code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取聊天会话详情接口
 */
public class ChatDialogTask extends ApiRequest<Map<String, Object>> {

    public ChatDialogTask(Context context) {
        super(context, "ip_port", "api-web/", "v41/doctor/chat/dialog");
    }

    /**
     * 请求聊天会话详情
     */
    public void requestChatDialog(String IMID) {
        // IMID is the only request parameter; nothing else about the session is sent.
        putString("IMID", IMID);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            Map<String, Object> map = new HashMap<>();
            // The body must be a JSON object; any other text makes this constructor throw, and the
            // catch reports failure with an empty message.
            JSONObject jaChatDialog = new JSONObject(data);

            map.put("name", JsonUtils.getString(jaChatDialog, "name"));
            map.put("uid", JsonUtils.getString(jaChatDialog, "uid"));
            map.put("status", JsonUtils.getInt(jaChatDialog, "status"));
            map.put("type", JsonUtils.getInt(jaChatDialog, "type"));
            map.put("bizId", JsonUtils.getString(jaChatDialog, "bizId"));
            map.put("orgId", JsonUtils.getString(jaChatDialog, "orgId"));
            map.put("orgShortName", JsonUtils.getString(jaChatDialog, "orgShortName"));

            dispatchSuccess(time, message, map);
        } catch (Exception e) {
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
