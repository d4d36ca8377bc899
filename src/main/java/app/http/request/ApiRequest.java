/*
 * Base AsyncTask that POSTs signed, form-encoded parameters to a URL and routes the JSON reply to
 * the subclass's onSuccess2 or onFailure. Subclasses fill parameters through the put helpers or
 * one raw string, then call execute. onPreExecute checks network and context and may show a
 * loading dialog. doInBackground signs the fields in buildParams and sends them with OkHttp, then
 * onPostExecute passes the body to handleResponse, which switches on the reply's "code". Some
 * codes start a token refresh, log the user out or open an update prompt, and a copy of the
 * request (RequestForwarder) is handed to the token refresh or the application for sending again.
 */
package app.http.request;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.userconfig.UserConfig;
import app.http.model.VersionInfo;
import app.user.TokenRefreshRequest;
import app.net.service.VersionCheckRequest;
import app.util.AuthConstants;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.NetworkUtils;
import app.http.util.thread.ThreadUtils;

import com.netease.nim.common.login.LogoutHelper;
import com.zenvator.base.BaseApplication;
import com.zenvator.base.UpdateApkActivity;
import com.zenvator.base.UpdateApkAlertActivity;
import com.zenvator.library.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <pre>
 *     Api请求基础类
 * </pre>
 */
public abstract class ApiRequest<Result> extends AsyncTask<Void, Void, ApiResponse> {

    /**
     * onCancel is called from onCancelled while the context is alive, and onPostExecute also calls
     * onCancelled, so the listener fires after every completed request, not only after cancelled
     * ones.
     */
    public interface PostRequestListener {
        void onCancel();
    }

    private Context context;
    private String url;
    /**
     * Generated once per instance and prefixed to every log line, so all lines of one request
     * share it.
     */
    private String logTag;                              // Http请求标签
    private String rawParams;
    /**
     * Current time in milliseconds as a decimal string; sent as "t", and its last three digits are
     * the PASSWORD-mode encryption key.
     */
    private String nonce;
    /**
     * With the default NONE the "pa" payload is sent unencrypted.
     */
    private AuthConstants.AuthMode signType = AuthConstants.AuthMode.NONE;               // 密钥类型
    private boolean showProgress;                       // 显示loading
    private UserConfig appConfig;
    /**
     * Filled by the put helpers and sent only when rawParams is empty.
     */
    private JSONObject jsonParams = new JSONObject();
    private Dialog progressDialog;
    private RequestCallback2<Result> callback;
    private PostRequestListener postListener;

    public ApiRequest(Context context) {
        this.context = context;
        logTag = DeviceUtils.generateTag();
        nonce = String.valueOf(System.currentTimeMillis());
        appConfig = UserConfig.getInstance();
    }

    public ApiRequest(Context context, String url) {
        this(context);
        setUrl(url);
    }

    public ApiRequest(Context context, String defaultUrl, String urlSuffix) {
        this(context, defaultUrl, "", urlSuffix);
    }

    public ApiRequest(Context context, String defaultUrl, String hospitalKey, String urlSuffix) {
        this(context, defaultUrl, hospitalKey, urlSuffix, false);
    }

    /**
     * With needFormat the suffix is a format string given the user type, e.g. "/%s/list" with type
     * 2 gives "/2/list"; the URL is then the configured value for defaultKey, then hospitalKey,
     * then the suffix.
     */
    public ApiRequest(Context context, String defaultKey, String hospitalKey, String urlSuffix, boolean needFormat) {
        this(context);
        if (needFormat) {
            urlSuffix = String.format(urlSuffix, appConfig.getUserType());
        }
        setUrlFromConfig(defaultKey, hospitalKey, urlSuffix);
    }

    /**
     * The flag must be set before execute because onPreExecute reads it to decide on the dialog.
     */
    public void executeWithProgress(boolean showProgress) {
        this.showProgress = showProgress;
        execute();
    }

    /**
     * The network call runs on the calling thread. The pre- and post-execute steps are posted to
     * the UI thread. A request that onPreExecute cancels (no network, dead context) stops there.
     */
    public void executeSync() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
        if (isCancelled()) {
            return;
        }
        final ApiResponse response = doInBackground();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPostExecute(response);
            }
        });
    }

    protected void setSignType(AuthConstants.AuthMode signType) {
        this.signType = signType;
    }

    protected void setRawParams(String rawParams) {
        this.rawParams = rawParams;
    }

    public void setCallback(RequestCallback2<Result> callback) {
        this.callback = callback;
    }

    /**
     * Nothing is delivered when the context is dead or no callback is set; an empty message is
     * replaced by the generic failure text.
     */
    public void dispatchFailure(String code, String message, int httpCode) {
        if (NetworkUtils.isContextAlive(context) && callback != null) {
            if (TextUtils.isEmpty(message)) {
                callback.onFailure(code, getString2(R.string.yb_request_failure_toast), httpCode);
            } else {
                callback.onFailure(code, message, httpCode);
            }
        }
    }

    public void dispatchSuccess(String code, String message, Result result) {
        if (NetworkUtils.isContextAlive(context) && callback != null) {
            callback.onSuccess(code, message, result);
        }
    }

    protected void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setUrl(String url) {
        this.url = url;
        Logger.d("Request", logTag + "--url=" + url);
    }

    /**
     * The config value for defaultKey is the base, so an unset key leaves only hospitalKey and the
     * suffix behind it.
     */
    protected void setUrlFromConfig(String defaultKey, String hospitalKey, String urlSuffix) {
        String key = appConfig.getUserValue(defaultKey) + hospitalKey + urlSuffix;
        setUrl(key);
    }

    protected void putInt(String key, int value) {
        try {
            jsonParams.put(key, value);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    /**
     * JSONObject.put throws for a null key or a non-finite number and drops the key when the value
     * is null; the error is logged and the request still goes out without that key.
     */
    protected void putValue(String key, Object value) {
        try {
            jsonParams.put(key, value);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    protected void putString(String key, String value) {
        try {
            jsonParams.put(key, value);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    protected void putArray(String key, JSONArray array) {
        try {
            jsonParams.put(key, array);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    protected void putJsonObject(String key, JSONObject object) {
        try {
            jsonParams.put(key, object);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        int responseCode;
        try {
            // Every entry of the signed map becomes one form field.
            Map<String, String> pMap = buildParams();

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : pMap.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Content-Type", "application/x-www-form-urlencoded");
            builder.addHeader("X-Client-Id", appConfig.getDeviceHash());
            builder.addHeader("X-Request-With", appConfig.getClientVersion());
            builder.addHeader("User-Agent", WebSettings.getDefaultUserAgent(context));
            builder.post(bodyBuilder.build());
            Request request = builder.build();

            // A new client is built for each call, with 30-second connect and read timeouts.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.retryOnConnectionFailure(true);
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            Response response = client.newCall(request).execute();
            responseCode = response.code();
            Logger.d("Request", logTag + "--responseCode--" + responseCode);
            // Only a 200 body is read; any other status yields a null body, which onPostExecute
            // passes to onFailure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String responseBody = response.body().string();
                Logger.d("Request", logTag + "--onHttpSuccess---responseBody--" + responseBody);
                return new ApiResponse(responseCode, responseBody);
            } else {
                return new ApiResponse(responseCode);
            }
        } catch (Exception e) {
            Logger.e(e);
            // A ConnectTimeoutException becomes 408 and falls through to the final return with a
            // null body; any other exception becomes 400 carrying a toast text chosen by whether a
            // network is available.
            if (e instanceof ConnectTimeoutException) {
                responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } else {
                responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                String message = getString2(NetworkUtils.isNetworkAvailable(context) ?
                        R.string.yb_request_failure_toast :
                        R.string.yb_net_connect_failure_toast);
                return new ApiResponse(responseCode, message);
            }
        }
        // Reached only from the timeout branch.
        return new ApiResponse(responseCode);
    }

    protected UserConfig getAppConfig() {
        return appConfig;
    }

    /**
     * The fields "f", "v", "sm", "sep" and "t" are fixed and added first; "pa" carries the
     * parameter JSON or raw string, encrypted according to signType.
     */
    private Map<String, String> buildParams() throws Exception {
        Map<String, String> pMap = new HashMap<>();
        pMap.put("f", "json");
        pMap.put("v", "2.0");
        pMap.put("sm", "MD5");
        pMap.put("sep", appConfig.getAppSeparator());
        pMap.put("t", nonce);
        String rParams = getRawParams();
        // PASSWORD-mode params carry the password, so they stay out of the log.
        if (signType != AuthConstants.AuthMode.PASSWORD) {
            Logger.d("Request", logTag + "-pa--" + rParams);
        }
        String sessionSecret = appConfig.getUserValue("sessionSecret");
        if (signType == AuthConstants.AuthMode.PASSWORD) {
            // Needs a nonce of at least three characters; for a nonce ending in "123" the key is
            // "123".
            String suffix = nonce.substring(nonce.length() - 3);
            rParams = AuthConstants.encrypt(rParams, suffix, AuthConstants.AuthMode.PASSWORD);
        } else if (signType == AuthConstants.AuthMode.KEYBASE64) {
            rParams = AuthConstants.encrypt(rParams, sessionSecret, AuthConstants.AuthMode.KEYBASE64);
        }
        pMap.put("pa", rParams);
        // A token refresh request sends neither the ignored-version list nor the access token.
        if (!(this instanceof TokenRefreshRequest)) {
            pMap.put("update", appConfig.getIgnoreVersions());
            String token = appConfig.getUserValue("accessToken");
            if (!TextUtils.isEmpty(token)) {
                pMap.put("token", token);
            }
        }
        // The signature is added last so it covers every other field, token included; an empty
        // session secret is passed as null.
        pMap.put("s", AuthConstants.sign(pMap, TextUtils.isEmpty(sessionSecret) ? null : sessionSecret));
        // 日志中不输出token
        Map<String, String> logMap = new HashMap<>(pMap);
        logMap.remove("token");
        Logger.d("Request", logTag + "-getParams--" + logMap);
        return pMap;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 根据URL生成请求ID
     */
    protected static String createRequestId(String url) {
        // Example: time 1234567890123 and a URL hash of 98765 give 765, so the id is
        // 1234567890765; a remainder under 100 is not zero-padded, which makes the id shorter.
        long urlHash = Math.abs(url.hashCode()) % 1000;
        String timestamp = String.valueOf(System.currentTimeMillis());
        timestamp = timestamp.substring(0, timestamp.length() - 3) + String.valueOf(urlHash);
        return timestamp;
    }

    protected AuthConstants.AuthMode getSignType() {
        return signType;
    }

    protected String getRawParams() {
        // A non-empty raw string takes priority over the JSON built by the put helpers.
        return TextUtils.isEmpty(rawParams) ? jsonParams.toString() : rawParams;
    }

    /**
     * Touches outside do not cancel this dialog, but the back key still can; the login dialog
     * below blocks both.
     */
    public static Dialog createRequestDialog(Context context) {
        Dialog loadingDialog = new Dialog(context, R.style.YbDialogStyle);
        loadingDialog.setContentView(R.layout.progress_request);
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return loadingDialog;
    }

    public static Dialog createLoginDialog(Context context) {
        Dialog loadingDialog = new Dialog(context, R.style.YbDialogStyle);
        loadingDialog.setContentView(R.layout.progress_login);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return loadingDialog;
    }

    protected Dialog createDialog() {
        return createRequestDialog(context);
    }

    /**
     * Dismisses the dialog and notifies postListener, each only while the context is alive;
     * onPostExecute also calls this after every response.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (NetworkUtils.isContextAlive(context)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        if (NetworkUtils.isContextAlive(context)) {
            if (postListener != null) {
                postListener.onCancel();
            }
        }
    }

    /**
     * Without a network, onFailure gets the connection-failure text as its body before cancelling;
     * a dead context cancels without any callback.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            failWithMessage(getString2(R.string.yb_net_connect_failure_toast));
            // After cancel AsyncTask never calls onPostExecute and runs onCancelled instead;
            // executeSync checks isCancelled itself.
            cancel(true);
            return;
        }

        if (!NetworkUtils.isContextAlive(context)) {
            cancel(true);
            return;
        }

        // An existing dialog is reused and shown again only if hidden.
        if (showProgress) {
            if (progressDialog == null) {
                progressDialog = createDialog();
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    @NonNull
    public String getString2(@StringRes int id) {
        return context.getString(id);
    }

    @NonNull
    public final String getFormattedString(@StringRes int id, Object... formatArgs) {
        return context.getString(id, formatArgs);
    }

    /**
     * Server replies pass code, "data", sysTime and "msg"; local failures pass empty code, message
     * and time with the text in body.
     */
    protected abstract void onFailure(String code, String message, String sysTime, String body);

    protected abstract void onSuccess2(String code, String message, String sysTime, String body);

    private void failWithMessage(String body) {
        onFailure("", "", "", body);
    }

    /**
     * Maps the reply's fields: "data" to message (empty becomes "{}"), "systime" or "sysTime" to
     * sysTime (falling back to the current time), and "msg" or "message" to body.
     */
    private void handleResponse(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            failWithMessage("");
            return;
        }
        try {
            JSONObject object = new JSONObject(responseBody);
            String code = JsonUtils.getString(object, "code");
            String message = JsonUtils.getString(object, "data");
            if (TextUtils.isEmpty(message)) {
                message = new JSONObject().toString();
            }
            String sysTime = JsonUtils.getString(object, "systime");
            if (TextUtils.isEmpty(sysTime)) {
                sysTime = JsonUtils.getString(object, "sysTime");
            }
            if (TextUtils.isEmpty(sysTime)) {
                sysTime = DateUtils.getNowString();
            }
            String resultBody = JsonUtils.getString(object, "msg");
            if (TextUtils.isEmpty(resultBody)) {
                resultBody = JsonUtils.getString(object, "message");
            }
            // "000000" and "200" both count as success.
            if ("000000".equals(code) || "200".equals(code)) {
                onSuccess2(code, message, sysTime, resultBody);
            } else if (this instanceof TokenRefreshRequest) {
                // token刷新过程中出现错误
                onFailure(code, message, sysTime, resultBody);
            } else if ("000001".equals(code)) {
                // A copy of this request is added to the shared token refresh's pending list and
                // the refresh starts without a dialog; the copy reuses nonce, params and sign
                // mode, and its results reach this request's callbacks.
                TokenRefreshRequest refreshRequest = TokenRefreshRequest.getInstance(context);
                refreshRequest.addPendingRequest(new RequestForwarder(this));
                refreshRequest.executeWithProgress(false);
            } else if ("100002".equals(code)) {
                // For 100002 only a toast is shown before logout; the subclass gets no callback.
                Toast.makeText(context, R.string.yb_login_in_other_mobiel, Toast.LENGTH_SHORT).show();
                LogoutHelper.logout();
            } else if ("100003".equals(code)) {
                // For 100003 the subclass is told of the failure before logout.
                onFailure(code, message, sysTime, resultBody);
                LogoutHelper.logout();
            } else if ("200001".equals(code) || "200002".equals(code)) {
                // The update alert is started only if UpdateApkActivity is not already running,
                // with FLAG_ACTIVITY_NEW_TASK so it can start from any context.
                VersionInfo versionInfo = parseVersionInfo(message);
                if (!NetworkUtils.isActivityRunning(context, UpdateApkActivity.class.getName())) {
                    Intent intent = new Intent(context, UpdateApkAlertActivity.class);
                    intent.putExtra("version_model", versionInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // 特殊处理版本更新接口
                if (this instanceof VersionCheckRequest) {
                    // A version check gets the isImportant value in the message slot, which is
                    // null when the reply held no "version" object.
                    onFailure(code, versionInfo.getIsImportant(), sysTime, resultBody);
                } else {
                    // 版本不是必须更新时
                    if (!"1".equals(versionInfo.getIsImportant())) {
                        BaseApplication application = BaseApplication.getInstance();
                        application.addActivityListener(new RequestForwarder(this));
                    }
                }
            } else {
                onFailure(code, message, sysTime, resultBody);
            }
        } catch (JSONException e) {
            Logger.e(e);
            // Malformed JSON ends as a failure with an empty body.
            failWithMessage("");
        }
    }

    protected String getNonce() {
        return nonce;
    }

    public void setOnPostRequestListener(PostRequestListener listener) {
        this.postListener = listener;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        super.onPostExecute(response);
        // Any non-200 code, including the 400 and 408 made locally, goes to onFailure with the
        // body in the last slot.
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            failWithMessage(response.getBody());
        } else {
            handleResponse(response.getBody());
        }
        // Calling onCancelled here dismisses the dialog and notifies postListener after every
        // response.
        this.onCancelled();
    }

    protected void execute() {
        // An AsyncTask runs once, so calls after the first are ignored.
        if (getStatus() == Status.PENDING) {
            // While a refresh runs, this request itself, not a copy, waits on the refresh's
            // pending list.
            if (TokenRefreshRequest.isRunning()) {
                TokenRefreshRequest refreshRequest = TokenRefreshRequest.getInstance(context);
                refreshRequest.addPendingRequest(this);
            } else {
                // THREAD_POOL_EXECUTOR lets requests run in parallel instead of on AsyncTask's
                // serial executor.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Returns an empty VersionInfo when message is not JSON or has no "version" object; "fileName"
     * becomes the download URL.
     */
    private VersionInfo parseVersionInfo(String message) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            JSONObject object = new JSONObject(message);
            object = JsonUtils.getJSONObject(object, "version");
            if (object != null) {
                versionInfo.setDescription(JsonUtils.getString(object, "description"));
                versionInfo.setDownloadUrl(JsonUtils.getString(object, "fileName"));
                versionInfo.setIsImportant(JsonUtils.getString(object, "isImportant"));
                versionInfo.setVersionCode(JsonUtils.getString(object, "innerVersion"));
                versionInfo.setVersionName(JsonUtils.getString(object, "versionNumber"));
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return versionInfo;
    }

    /**
     * Called only through dispatchSuccess and dispatchFailure, which subclasses call from their
     * own result handlers.
     */
    public interface RequestCallback2<Result> {
        void onFailure(String code, String message, int httpCode);
        void onSuccess(String code, String message, Result result);
    }
}
