/*
 * Fetches the doctor's own article list, with setQueryParams adding an articleId and a createtime
 * to the request. onSuccess2 reads the "list" array and builds one Article per object element.
 * readCount, type, status and wordsCount are read as ints; every other field is read as a string.
 * A missing list gives an empty result, and a body that is not JSON fails with code 2001 and an
 * empty message.
 */
package com.zenvator.doctor.api.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import app.model.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyArticleListTask extends ApiRequest<List<Article>> {

    public MyArticleListTask(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/my/article/list");
    }

    public void setQueryParams(String articleId, String createtime) {
        // Both values are put as given; there is no null or empty check here.
        putString("articleId", articleId);
        putString("createtime", createtime);
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        dispatchFailure(tag, message, 2001);
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        try {
            JSONObject json = new JSONObject(body);
            List<Article> articleList = new ArrayList<>();
            JSONArray gxJsonArr = JsonUtils.getJsonArray(json, "list");
            // A missing "list" key is not an error; the empty list is still dispatched as success.
            if (gxJsonArr != null) {
                for (int i = 0; i < gxJsonArr.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(gxJsonArr, i);
                    if (object != null) {
                        Article article = new Article();
                        article.setArticleId(JsonUtils.getString(object, "articleId"));
                        article.setTitle(JsonUtils.getString(object, "title"));
                        article.setTitlePicture(JsonUtils.getString(object, "titlePicture"));
                        article.setReadCount(JsonUtils.getInt(object, "readCount"));
                        article.setType(JsonUtils.getInt(object, "type"));
                        article.setPrice(JsonUtils.getString(object, "price"));
                        // createtime and date come from two separate JSON keys and go into
                        // separate fields, neither of them parsed.
                        article.setCreateTime(JsonUtils.getString(object, "createtime"));
                        article.setDate(JsonUtils.getString(object, "date"));
                        article.setStatus(JsonUtils.getInt(object, "status"));
                        article.setExpand(JsonUtils.getString(object, "expand"));
                        article.setWordsCount(JsonUtils.getInt(object, "wordsCount"));
                        // The JSON key description feeds setDesc, the same field ArticleSaveTask
                        // sends back under "description".
                        article.setDesc(JsonUtils.getString(object, "description"));
                        articleList.add(article);
                    }
                }
            }
            dispatchSuccess(tag, message, articleList);
        } catch (JSONException ex) {
            Logger.error(ex);
            dispatchFailure(tag, "", 2001);
        }
    }
}
