/*
 * Loads the articles of one column from the reply's "list" array and maps each element to an
 * Article with a subset of fields. putColumnArticleParams sends a columnId together with an
 * articleId and an effecttime. onSuccess2 copies articleId and effecttime onto each parsed
 * Article, so each item holds the values these parameters take. Server failures are all reported
 * as 2001 with remindMsg.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.Article;
import app.util.JsonUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取栏目下文章列表
 */
public class ColumnArticleListRequest extends ApiRequest<List<Article>> {
    public ColumnArticleListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/column/article/list", true);
    }

    /**
     * effectTime is sent under the lowercase key "effecttime", the same key onSuccess2 reads from
     * each item.
     */
    public void putColumnArticleParams(String columnId, String articleId, String effectTime) {
        putString("columnId", columnId);
        putString("articleId", articleId);
        putString("effecttime", effectTime);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    /**
     * A reply without a "list" array still succeeds and dispatches an empty list. Null elements
     * are skipped, so with a list of three entries where the second is null, two Articles are
     * dispatched.
     */
    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        try {
            List<Article> articleList = new ArrayList<>();
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            org.json.JSONArray jsonArray = JsonUtils.getArray(jsonObject, "list");
            org.json.JSONObject itemObject;
            Article article;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemObject = JsonUtils.getObject(jsonArray, i);
                    if (itemObject != null) {
                        // The variable is reused across iterations, but a new Article is made each
                        // time, so list entries are distinct objects.
                        article = new Article();
                        article.setArticleId(JsonUtils.getString(itemObject, "articleId"));
                        article.setTitle(JsonUtils.getString(itemObject, "title"));
                        article.setTitlePicture(JsonUtils.getString(itemObject, "titlePicture"));
                        article.setBigPicture(JsonUtils.getString(itemObject, "bigPicture"));
                        article.setReadCount(JsonUtils.getInt(itemObject, "readCount"));
                        article.setType(JsonUtils.getInt(itemObject, "type"));
                        article.setPrice(JsonUtils.getString(itemObject, "price"));
                        article.setEffectTime(JsonUtils.getString(itemObject, "effecttime"));
                        article.setDate(JsonUtils.getString(itemObject, "date"));
                        articleList.add(article);
                    }
                }
            }
            dispatchSuccess(requestTag, remindMsg, articleList);
        } catch (org.json.JSONException e) {
            // Only org.json.JSONException is caught. It is logged and reported as 2001 with an empty message.
            Logger.error(e);
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
