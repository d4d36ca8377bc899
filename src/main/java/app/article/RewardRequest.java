/*
 * Sends a reward for an article. putRewardParams puts authorType as an int and the other three
 * values as strings. The reply body is ignored: success dispatches null with the yb_reward_success
 * string, even though the result type is String. Every failure is reported as 2001.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.library.R;

/**
 * 打赏
 */
public class RewardRequest extends ApiRequest<String> {
    public RewardRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/article/reward", true);
    }

    public void putRewardParams(String articleId, String authorId, int authorType, String price) {
        putString("articleId", articleId);
        putString("authorId", authorId);
        putInt("authorType", authorType);
        putString("price", price);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        dispatchSuccess(requestTag, getString2(R.string.yb_reward_success), null);
    }
}
