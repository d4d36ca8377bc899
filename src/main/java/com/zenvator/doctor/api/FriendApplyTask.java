/*
 * Sends a friend request, using the friend id and reason that sendApply puts into the request.
 * onFailure maps server error codes to local ones: IB4010 becomes 2002; IB4020 becomes 2003 with a
 * local text in place of the server message; 500000 becomes 2007 after any status in the body is
 * stored; anything else becomes 2001. On success the server message is replaced by a local text
 * and no data is returned.
 */
package com.zenvator.doctor.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友申请
 */
public class FriendApplyTask extends ApiRequest<Void> {

    public FriendApplyTask(Context context) {
        super(context, "ip_port", "api-web/","doctor/myFriends/addFriendApply");
    }

    /**
     * @param friendId     好友id
     * @param applyMessage 申请理由
     */
    public void sendApply(String friendId, String applyMessage) {
        putString("friendId", friendId);
        putString("applyMessage", applyMessage);
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        if ("IB4010".equals(errorCode)) {
            dispatchFailure(tag, message, 2002);
        } else if ("IB4020".equals(errorCode)) {
            // IB4020 still goes through the failure path even though it carries an apply-success
            // text, so callers must check for code 2003 to tell it apart.
            dispatchFailure(tag, getString2(R.string.friend_apply_success), 2003);
        } else if ("500000".equals(errorCode)) {
            // 用户状态
            try {
                JSONObject json = new JSONObject(body);
                String status = JsonUtils.getString(json, "status");
                // Only a non-empty status replaces the stored one. A body that is not JSON is
                // logged, and 2007 is still dispatched.
                if (!TextUtils.isEmpty(status)) {
                    getAppConfig().saveString("userStatus", status);
                }
            } catch (JSONException ex) {
                Logger.error(ex);
            }
            dispatchFailure(tag, message, 2007);
        } else {
            dispatchFailure(tag, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        message = getString2(R.string.friend_validation_send_success);
        dispatchSuccess(tag, message, null);
    }
}
