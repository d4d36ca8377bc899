/*
 * Asks the server to send a verification code to a phone number for a given institution and type.
 * Success carries no value, and the message passed on is a local string resource instead of the
 * server's header. Failures report code 2001.
 */
package app.user;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.AuthConstants;

import com.zenvator.library.R;

/**
 * 验证码请求
 */
public class ValidCodeRequest extends ApiRequest<Void> {

    public ValidCodeRequest(Context context) {
        super(context, "user_port", "v36/m/mobile/code");
        setSignType(AuthConstants.AuthMode.PASSWORD);
    }

    /**
     * 设置请求参数
     */
    public void setValidCodeParams(String phone, String extCode, String type) {
        putString("usercode", phone);
        putString("extcode", extCode);
        putString("type", type);
        // No setNonce is called in this class, so loginTime takes whatever getNonce returns from
        // the base class.
        putString("loginTime", getNonce());
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchSuccess(requestHeader, getString2(R.string.yb_valid_code_send_sucess_toast), null);
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
