/*
 * Queries the payment state of one order on the payQueryInstitution path. The call carries no
 * result value: success dispatches null, and failure always reports code 2001.
 */
package app.pay;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 支付查询
 */
public class PayQueryRequest extends ApiRequest<Void> {

    public PayQueryRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "v40/pay/payQueryInstitution");
    }

    public void setQueryParams(String orderId) {
        putString("orderId", orderId);
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        // The response text is dropped, so callers learn only that the query succeeded.
        dispatchSuccess(requestHeader, responseHeader, null);
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
