/*
 * Sends an order payment with an order id and pay type to the payOrder path. On success the string
 * passed as the url argument becomes the result; on failure the first callback argument is turned
 * into one of three error codes.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;

/**
 * 支付请求
 */
public class PayOrderRequest extends ApiRequest<String> {

    public PayOrderRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "v40/pay/payOrder");
    }

    public void setPayOrderParams(String orderId, String payType) {
        putString("orderId", orderId);
        putString("payType", payType);
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchSuccess(requestHeader, responseHeader, url);
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        // A null or empty first argument gives 2001, the exact text "IB5009" gives 2002, and any
        // other non-empty value gives 2003. The match is case-sensitive, so "ib5009" falls to
        // 2003.
        if (TextUtils.isEmpty(sessionId)) {
            dispatchFailure(requestHeader, responseHeader, 2001);
        } else if ("IB5009".equals(sessionId)) {
            dispatchFailure(requestHeader, responseHeader, 2002);
        } else {
            dispatchFailure(requestHeader, responseHeader, 2003);
        }
    }
}
