/*
 * Sends a pride request for one article, whose id is set with putPrideParams. Every failure is
 * reported as 2001 with the server's remindMsg. A success dispatches null without reading the
 * response body.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;

public class ArticlePrideRequest extends ApiRequest<Void> {
    public ArticlePrideRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/article/pride", true);
    }

    public void putPrideParams(String articleId) {
        putString("articleId", articleId);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        dispatchSuccess(requestTag, remindMsg, null);
    }
}
