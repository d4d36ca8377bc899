/*
 * Resets a password using a verification code, sent under the user_security_port key. The new
 * password is hashed before sending, and the nonce is derived from that hash and then reused as
 * loginTime. Success carries no value, and failures report code 2001.
 */
package app.user;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.AuthConstants;

import app.core.crypto.hash.HashUtils;

/**
 * 密码重置请求
 */
public class ResetPasswordRequest extends ApiRequest<Void> {

    public ResetPasswordRequest(Context context) {
        super(context, "user_security_port", "v36/m/user/password/reset");
        setSignType(AuthConstants.AuthMode.PASSWORD);
    }

    /**
     * 请求参数
     *
     * @param password  新密码
     * @param validCode 验证码
     * @param type      类型
     * @param phone     手机号码
     */
    public void setResetPasswordParams(String password, String validCode, String type, String phone, String extCode) {
        // Only the hash leaves this method; the plain password is not put into any parameter.
        String encryptPassword = HashUtils.hash(password);
        setNonce(ApiRequest.createRequestId(encryptPassword));
        putString("npw", encryptPassword);
        putString("validCode", validCode);
        putString("type", type);
        putString("phone", phone);
        putString("extcode", extCode);
        // Must come after setNonce so that loginTime carries the nonce just derived from the new
        // hash.
        putString("loginTime", getNonce());
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchSuccess(requestHeader, responseHeader, null);
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
