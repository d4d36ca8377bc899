/*
 * Performs a password login. The constructor pre-fills the parameters from the stored user values,
 * so a saved login can be sent without arguments; setLoginParams replaces them. On success it
 * stores the institution, user code and password, then saves the auth data from the "resp" field
 * together with the nonce. Any failure dispatched by this request also logs the app config out.
 */
package app.user;

import android.app.Dialog;
import android.content.Context;

import app.core.model.Institution;

import app.http.request.ApiRequest;
import app.util.AuthConstants;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求
 */
public class LoginRequest extends ApiRequest<Void> {
    private String extCode;     // 机构代码
    private String extName;     // 机构名称
    private String userCode;    // 用户名
    private String password;    // 密码

    public LoginRequest(Context context) {
        super(context, "user_port", "v36/m/login");
        setSignType(AuthConstants.AuthMode.PASSWORD);
        userCode = getAppConfig().getUserValue("userCode");
        extCode = getAppConfig().getUserValue("extcode");
        extName = getAppConfig().getUserValue("extname");
        password = getAppConfig().getUserValue("password");
        // The nonce is derived from the password and sent as loginTime, so it must be set before
        // that put. The same nonce is passed to saveAuthData on success.
        setNonce(ApiRequest.createRequestId(password));

        putString("usercode", userCode);
        putString("extcode", extCode);
        putString("credentials", password);
        putString("loginTime", getNonce());
    }

    @Override
    public void dispatchFailure(String sessionId, String url, int errorCode) {
        super.dispatchFailure(sessionId, url, errorCode);
        // Runs after the base dispatch, for failures from onFailure and from the JSON error path
        // in onSuccess2 alike.
        getAppConfig().logout();
    }

    /**
     * 设置登录参数
     */
    public void setLoginParams(Institution institution, String userCode, String password) {
        this.extCode = institution.getCode();
        this.extName = institution.getName();
        this.userCode = userCode;
        this.password = password;
        // Follows the constructor's order: the nonce is set first, then loginTime is read from it.
        // The password is sent exactly as given, with no hashing here.
        setNonce(ApiRequest.createRequestId(password));
        putString("usercode", userCode);
        putString("extcode", extCode);
        putString("credentials", password);
        putString("loginTime", getNonce());
    }

    @Override
    protected Dialog createDialog() {
        return ApiRequest.createLoginDialog(getContext());
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        // The credentials are saved before the response is parsed, so they are written even when
        // parsing then fails and a failure is dispatched.
        getAppConfig().saveString("extcode", extCode);
        getAppConfig().saveString("extname", extName);
        getAppConfig().saveString("userCode", userCode);
        getAppConfig().saveString("password", password);

        try {
            // The url argument holds the response body as JSON text.
            JSONObject jsonObject = new JSONObject(url);
            String headerData = JsonUtils.getString(jsonObject, "resp");
            getAppConfig().saveAuthData(headerData, getNonce());
            dispatchSuccess(requestHeader, responseHeader, null);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(requestHeader, "", 2001);
        }
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
