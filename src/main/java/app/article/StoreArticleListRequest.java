/*
 * Loads the user's stored articles from the reply's "list" array. putStoreListParams sends
 * articleId and storeTime, and each parsed Article carries the same two fields. Every server
 * failure is reported as 2001 with remindMsg. A reply without "list" succeeds with an empty list.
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
 * 获取我的收藏列表
 */
public class StoreArticleListRequest extends ApiRequest<List<Article>> {
    public StoreArticleListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/%s/article/my/store/article/list", true);
    }

    /**
     * The key "storeTime" is camelCase, unlike effecttime and createtime in the other list
     * requests. It matches the key onSuccess2 reads back from each item.
     */
    public void putStoreListParams(String articleId, String storeTime) {
        putString("articleId", articleId);
        putString("storeTime", storeTime);
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        dispatchFailure(requestTag, remindMsg, 2001);
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        try {
            List<Article> list = new ArrayList<>();
            // A reply that is not a JSON object throws here and reaches the catch, so no list is
            // dispatched.
            org.json.JSONArray jsonArray = JsonUtils.getArray(new org.json.JSONObject(response), "list");
            org.json.JSONObject jsonObject;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = JsonUtils.getObject(jsonArray, i);
                    // Null elements are skipped, so the dispatched list can be shorter than the
                    // JSON array.
                    if (jsonObject != null) {
                        Article article = new Article();
                        article.setArticleId(JsonUtils.getString(jsonObject, "articleId"));
                        article.setTitle(JsonUtils.getString(jsonObject, "title"));
                        article.setTitlePicture(JsonUtils.getString(jsonObject, "titlePicture"));
                        article.setReadCount(JsonUtils.getInt(jsonObject, "readCount"));
                        article.setType(JsonUtils.getInt(jsonObject, "type"));
                        article.setPrice(JsonUtils.getString(jsonObject, "price"));
                        article.setStoreTime(JsonUtils.getString(jsonObject, "storeTime"));
                        article.setDate(JsonUtils.getString(jsonObject, "date"));

                        list.add(article);
                    }
                }
            }
            dispatchSuccess(requestTag, remindMsg, list);
        } catch (org.json.JSONException e) {
            // Only org.json.JSONException is caught. It is logged and reported as 2001 with an empty message.
            Logger.error(e);
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
