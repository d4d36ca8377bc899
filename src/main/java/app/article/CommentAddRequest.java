/*
 * Posts a new comment on an article and returns the comment built from the reply.
 * putCommentAddParams sets articleId and content. onSuccess2 reads the bean from the top-level
 * reply object. It dispatches the bean with a local success string instead of the server's
 * remindMsg. Every server failure is reported as 2001.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.Article.ArticleCommentBean;
import app.util.JsonUtils;

import com.zenvator.library.R;

/**
 * 添加评论
 */
public class CommentAddRequest extends ApiRequest<ArticleCommentBean> {
    public CommentAddRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/article/comment/add", true);
    }

    public void putCommentAddParams(String articleId, String content) {
        putString("articleId", articleId);
        putString("content", content);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        try {
            ArticleCommentBean commentBean = new ArticleCommentBean();
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            commentBean.setCommentId(JsonUtils.getString(jsonObject, "commentId"));
            commentBean.setUserId(JsonUtils.getString(jsonObject, "userId"));
            commentBean.setUserType(JsonUtils.getInt(jsonObject, "userType"));
            commentBean.setUserName(JsonUtils.getString(jsonObject, "userName"));
            commentBean.setAvatar(JsonUtils.getString(jsonObject, "avatar"));
            // The time is read from "commentTime", and createTime is left unset.
            // ArticleInfoRequest reads "createtime" instead.
            commentBean.setCommentTime(JsonUtils.getString(jsonObject, "commentTime"));
            commentBean.setPrideCount(JsonUtils.getInt(jsonObject, "prideCount"));
            commentBean.setContent(JsonUtils.getString(jsonObject, "content"));
            // The message comes from the yb_comment_success resource, so the server's remindMsg is
            // dropped on success.
            dispatchSuccess(requestTag, getString2(R.string.yb_comment_success), commentBean);
        } catch (org.json.JSONException e) {
            // Only org.json.JSONException is caught, and it becomes 2001 with an empty message.
            e.printStackTrace();
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
