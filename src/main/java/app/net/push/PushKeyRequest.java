/*
 * Registers a push key with the server and retries on failure by sending fresh copies of itself.
 * The public constructor starts with three retries. requestWithToken fills the parameters and
 * keeps the key so that a retry can rebuild them. execute only sends when an access token is
 * stored.
 */
package app.net.push;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;

/**
 * 功能描述：推送的key发到服务器，用于服务器端推送消息
 */

public class PushKeyRequest extends ApiRequest<String> {
    private int retryCount;
    private String token;

    public PushKeyRequest(Context context) {
        this(context, 3);
    }

    public void requestWithToken(String pushKey) {
        token = pushKey;
        // The token parameter has the form "1:<pushKey>:<userSubType>", and keys is
        // "<appKey>:<masterSecret>" from the app config.
        putString("token", "1:" + pushKey + ":" + UserConfig.getInstance().getUserSubType());
        putString("keys", getAppConfig().getJpushAppKey() + ":" + getAppConfig().getJpushMasterSecret());
    }

    @Override
    public void execute() {
        // Without a stored access token the call returns without sending anything.
        if (!TextUtils.isEmpty(getAppConfig().getUserValue("accessToken"))) {
            super.execute();
        }
    }

    private PushKeyRequest(Context context, int retryCount) {
        super(context, "ip_port", "api-web/", "v34/common/jpush/sendKey");
        this.retryCount = retryCount;
    }

    @Override
    protected void onSuccess2(String code, String dataObject, String message, String result) {
        // do nothing
    }

    @Override
    protected void onFailure(String oriCode, String bizCode, String message, String result) {
        // Each retry gets one less than its parent. Starting at 3, the chain runs requests with 2,
        // 1 and 0, so there are at most four attempts in all, and the request holding 0 stops.
        if (retryCount > 0) {
            PushKeyRequest request = new PushKeyRequest(getContext(), --retryCount);
            request.requestWithToken(token);
            request.executeWithProgress(false);
        }
    }
}
