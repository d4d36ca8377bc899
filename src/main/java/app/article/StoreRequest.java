/*
 * Stores an article, or cancels storing it, according to the constructor flag. The flag picks the
 * endpoint and is kept so onSuccess2 can pick the matching success string. putStoreParams sets
 * articleId. Every failure is reported as 2001, and a success dispatches null.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.library.R;

public class StoreRequest extends ApiRequest<Void> {
    private boolean isStore;

    public StoreRequest(Context context, boolean isStore) {
        super(context, "ip_port", "api-web/",
                isStore ? "v33/%s/article/article/store" : "v33/%s/article/article/store/cancle",
                true);
        this.isStore = isStore;
    }

    public void putStoreParams(String articleId) {
        putString("articleId", articleId);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        dispatchSuccess(requestTag, getString2(isStore ? R.string.yb_store_success : R.string.yb_store_cancel_success), null);
    }
}
