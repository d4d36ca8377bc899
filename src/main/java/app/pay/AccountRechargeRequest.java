/*
 * Builds the account recharge call to the payAccountRecharge path. Callers fill the parameters
 * with setRechargeParams, then the base class runs the request. On success the string passed as
 * the url argument becomes the result, and every failure reports code 2001.
 */
package app.pay;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 账户充值
 */
public class AccountRechargeRequest extends ApiRequest<String> {

    public AccountRechargeRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "v40/pay/payAccountRecharge");
    }

    /**
     * payType is an int but is sent as its decimal text, so 3 becomes "3".
     */
    public void setRechargeParams(String extCode, String userCode, String amount, int payType) {
        putString("userCode", userCode);
        putString("extCode", extCode);
        putString("amount", amount);
        putString("payType", payType + "");
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchSuccess(requestHeader, responseHeader, url);
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
