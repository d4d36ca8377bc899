/*
 * Logs the user out by sending the stored userId as the raw body to the logout path. Success
 * carries no value, and failures report code 2001.
 */
package app.user;

import android.content.Context;
import android.widget.Toast;

import app.http.request.ApiRequest;

import com.netease.nim.common.login.LogoutHelper;
import com.zenvator.library.R;

/**
 * 登出请求
 */
public class LogoutRequest extends ApiRequest<Void> {
    public LogoutRequest(Context context) {
        super(context, "user_port", "v36/m/logout");
        setRawParams(getAppConfig().getUserValue("userId"));
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchSuccess(requestHeader, responseHeader, null);
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }

    @Override
    public void execute() {
        super.execute();
        // The toast and LogoutHelper.logout run right after the request is started, not in
        // onSuccess2, so the local logout happens whatever the server replies.
        Toast.makeText(getContext(), R.string.yb_logout_success, Toast.LENGTH_SHORT).show();
        LogoutHelper.logout();
    }
}
