/*
 * Loads comments for an article from the reply's "list" array. putCommentListParams sends
 * articleId, commentId and createtime. Each parsed bean carries commentId and createTime, the same
 * fields as these parameters. Every server failure is reported as 2001 with remindMsg. A reply
 * that cannot be parsed is reported as 2001 with an empty message.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.Article.ArticleCommentBean;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表请求
 */
public class CommentListRequest extends ApiRequest<List<ArticleCommentBean>> {
    public CommentListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/article/comment/list", true);
    }

    /**
     * createTime is sent under the lowercase key "createtime", the same key onSuccess2 reads from
     * each item.
     */
    public void putCommentListParams(String articleId, String commentId, String createTime) {
        putString("articleId", articleId);
        putString("commentId", commentId);
        putString("createtime", createTime);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        try {
            List<ArticleCommentBean> list = new ArrayList<>();
            // The reply is parsed and its "list" array fetched in one expression. A reply that is
            // not a JSON object throws here and nothing is dispatched as success.
            org.json.JSONArray jsonArray = JsonUtils.getArray(new org.json.JSONObject(response), "list");
            org.json.JSONObject jsonObject;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = JsonUtils.getObject(jsonArray, i);
                    if (jsonObject != null) {
                        ArticleCommentBean commentBean = new ArticleCommentBean();
                        commentBean.setCommentId(JsonUtils.getString(jsonObject, "commentId"));
                        commentBean.setUserId(JsonUtils.getString(jsonObject, "userId"));
                        commentBean.setUserType(JsonUtils.getInt(jsonObject, "userType"));
                        commentBean.setUserName(JsonUtils.getString(jsonObject, "userName"));
                        commentBean.setAvatar(JsonUtils.getString(jsonObject, "avatar"));
                        // Both createtime and commentTime are read here, so beans from this list
                        // have both fields, while CommentAddRequest fills only commentTime.
                        commentBean.setCreateTime(JsonUtils.getString(jsonObject, "createtime"));
                        commentBean.setCommentTime(JsonUtils.getString(jsonObject, "commentTime"));
                        commentBean.setPrideCount(JsonUtils.getInt(jsonObject, "prideCount"));
                        commentBean.setContent(JsonUtils.getString(jsonObject, "content"));
                        list.add(commentBean);
                    }
                }
            }
            dispatchSuccess(requestTag, remindMsg, list);
        } catch (org.json.JSONException e) {
            // The error is printed with printStackTrace rather than Logger.error, then reported as
            // 2001 with an empty message instead of remindMsg.
            e.printStackTrace();
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
