/*
 * Reports the user's online state to the server through the shared ApiRequest machinery;
 * updateStatus sets the only parameter this class adds.
 */
package app.net.push;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 功能描述：同步在线状态
 */

public class OnlineStatusRequest extends ApiRequest<Void> {
    public OnlineStatusRequest(Context context) {
        super(context, "ip_port", "api-web/", "v42/user/setOnlineStatus");
    }

    public void updateStatus(boolean online) {
        // Sent as 1 for online and 0 for offline.
        putInt("status", online ? 1 : 0);
    }

    @Override
    protected void onSuccess2(String code, String dataObject, String message, String result) {
        // Success passes no payload, matching the Void type parameter.
        dispatchSuccess(message, result, null);
    }

    @Override
    protected void onFailure(String oriCode, String bizCode, String message, String result) {
        // Every failure maps to client code 2001, whatever the server codes were.
        dispatchFailure(message, result, 2001);
    }
}
