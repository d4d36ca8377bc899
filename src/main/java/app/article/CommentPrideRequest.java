/*
 * Sends a pride request for one comment, whose id is set with putCommentId. Every failure goes out
 * as 2001 with the server's remindMsg. A success dispatches null without reading the response.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;

public class CommentPrideRequest extends ApiRequest<Void> {
    public CommentPrideRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/article/comment/pride", true);
    }

    public void putCommentId(String commentId) {
        putString("commentId", commentId);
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
