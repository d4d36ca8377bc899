/*
 * Refreshes the auth token using the stored refresh token, and replays requests that were queued
 * while the refresh ran. One shared instance is kept until it is cancelled. Callers check
 * isRunning and queue requests with addPendingRequest. On success the new auth data is saved, a
 * token-refreshed broadcast is sent, and each queued request runs through
 * executeWithProgress(false) before the queue is cleared. A missing refresh token, a failed call
 * or an unreadable response forces a logout instead.
 */
package app.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.http.request.ApiRequest;
import app.util.BroadcastActions;
import app.util.JsonUtils;
import app.util.Logger;

import com.netease.nim.common.login.LogoutHelper;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * token刷新请求
 */
public class TokenRefreshRequest extends ApiRequest<Void> {

    /**
     * Cleared only in onCancelled, so after a normal finish getInstance keeps returning this same
     * instance.
     */
    private static TokenRefreshRequest instance;
    private List<ApiRequest> pendingRequests = new ArrayList<>();
    /**
     * The handler uses the looper of the thread that creates the instance, so queued requests are
     * replayed on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Iterator<ApiRequest> iterator = pendingRequests.iterator();
            while (iterator.hasNext()) {
                ApiRequest request = iterator.next();
                request.executeWithProgress(false);
            }
            // The queue is cleared after the loop, so a later refresh does not replay these
            // requests again.
            pendingRequests.clear();
            return false;
        }
    });

    private TokenRefreshRequest(Context context) {
        super(context, "user_port", "v36/m/login/refresh");
        // The refresh token is read once, here. execute checks the stored value again, but the
        // body sent is the one read in this constructor.
        setRawParams(getAppConfig().getUserValue("refreshToken"));
    }

    /**
     * 强制登出
     */
    private void forceLogout() {
        if (!TextUtils.isEmpty(getAppConfig().getUserValue("userId"))) {
            // The toast appears only when a userId is stored, while the logout runs either way.
            Toast.makeText(getContext(), R.string.yb_login_token_timeout, Toast.LENGTH_SHORT).show();
        }
        LogoutHelper.logout();
    }

    /**
     * 获取实例对象
     */
    public synchronized static TokenRefreshRequest getInstance(Context context) {
        if (instance == null) {
            instance = new TokenRefreshRequest(context);
        }
        return instance;
    }

    /**
     * 是否执行中
     */
    public static boolean isRunning() {
        // The field is copied to a local once, so a reset to null between the null check and the
        // status call cannot cause a failure.
        TokenRefreshRequest request = instance;
        return request != null &&
                request.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * 添加待处理的请求
     */
    public void addPendingRequest(ApiRequest request) {
        pendingRequests.add(request);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Dropping the instance makes the next getInstance build a new request.
        instance = null;
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        try {
            JSONObject jsonObject = new JSONObject(url);
            String headerData = JsonUtils.getString(jsonObject, "resp");
            getAppConfig().saveAuthData(headerData, getNonce());
            // 发送刷新广播
            Intent intent = new Intent(BroadcastActions.ACTION_TOKEN_REFRESHED);
            // The broadcast is sent before the queued requests are replayed.
            getContext().sendBroadcast(intent);
            // 执行待处理请求
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            Logger.e(e);
            forceLogout();
        }
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        forceLogout();
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(getAppConfig().getUserValue("refreshToken"))) {
            forceLogout();
        } else {
            super.execute();
        }
    }
}
