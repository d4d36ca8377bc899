/*
 * Registers an account by mobile with a verification code. setRegisterParams must be called before
 * the request runs, because the constructor only sets the sign type. That method hashes the
 * password, derives the nonce from the hash and fills the parameters. On success the institution
 * and user code are stored and the auth data from "resp" is saved with that nonce, but the
 * password is not stored.
 */
package app.user;

import android.app.Dialog;
import android.content.Context;

import app.core.model.Institution;

import app.http.request.ApiRequest;
import app.util.AuthConstants;
import app.util.JsonUtils;
import app.util.Logger;

import app.core.crypto.hash.HashUtils;

import org.json.JSONObject;

/**
 * 注册请求
 */
public class RegisterRequest extends ApiRequest<Void> {
    private String extCode;     // 机构代码
    private String extName;     // 机构名称
    private String userCode;    // 用户名
    private String password;    // 密码

    public RegisterRequest(Context context) {
        super(context, "user_port", "v41/m/reg/mobile");
        setSignType(AuthConstants.AuthMode.PASSWORD);
    }

    /**
     * 设置注册参数
     */
    public void setRegisterParams(Institution institution, String userCode, String password, String validCode) {
        this.extCode = institution.getCode();
        this.extName = institution.getName();
        this.userCode = userCode;
        // The hash, not the plain text, is both sent as credentials and used to derive the nonce.
        this.password = HashUtils.hash(password);
        setNonce(ApiRequest.createRequestId(this.password));

        putString("usercode", userCode);
        putString("extcode", extCode);
        putString("credentials", this.password);
        putString("loginTime", getNonce());
        putString("validCode", validCode);
    }

    @Override
    protected Dialog createDialog() {
        // The dialog cannot be closed by the back key or an outside tap, so the user stays on it
        // until the request ends.
        Dialog dialog = ApiRequest.createRequestDialog(getContext());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        getAppConfig().saveString("extcode", extCode);
        getAppConfig().saveString("extname", extName);
        getAppConfig().saveString("userCode", userCode);
        try {
            JSONObject jsonObject = new JSONObject(url);
            String headerData = JsonUtils.getString(jsonObject, "resp");
            getAppConfig().saveAuthData(headerData, getNonce());
            dispatchSuccess(requestHeader, responseHeader, null);
        } catch (Exception e) {
            Logger.e(e);
            dispatchFailure(requestHeader, "", 2001);
        }
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
