/*
 * Copies another request's URL, raw params, nonce and sign mode so the same call can be sent
 * again, and passes both results back to the original request's handlers.
 */
package app.http.request;

public class RequestForwarder extends ApiRequest {

    private ApiRequest source;

    public RequestForwarder(ApiRequest source) {
        super(source.getContext(), source.getUrl());
        this.source = source;
        setRawParams(source.getRawParams());
        setNonce(source.getNonce());
        setSignType(source.getSignType());
    }

    @Override
    protected void onFailure(String code, String message, String sysTime, String body) {
        source.onFailure(code, message, sysTime, body);
    }

    @Override
    protected void onSuccess2(String code, String message, String sysTime, String body) {
        source.onSuccess2(code, message, sysTime, body);
    }
}
