/*
 * Adds or modifies an article. The constructor's flag picks the add or modify route once, for the
 * whole life of the task. submit must run before the request is sent: it keeps the article and
 * addType for onSuccess2 and copies the article's fields into request parameters. On success, that
 * same article object gets the returned id and update time and is handed back, with a local
 * message chosen by addType.
 */
package com.zenvator.doctor.api.article;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import app.model.Article;
import app.model.ArticleColumn;
import app.model.IcdItem;

import com.zenvator.doctor.gyt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ArticleSaveTask extends ApiRequest<Article> {

    private int addType;
    private Article article;
    /**
     * isAdd is fixed here, so a task built for add can never send a modify.
     */
    public ArticleSaveTask(Context context, boolean isAdd) {
        super(context, "ip_port", "api-web/", isAdd ?
                "v33/doctor/article/article/add" :
                "v33/doctor/article/article/modify");
    }

    /**
     * @param articleId    编辑文章时必传
     * @param addType      类型
     * @param content      内容
     * @param title        标题
     * @param bigPicture   图片
     * @param wordsCount   字数
     * @param description  描述
     * @param columnList   文章栏目
     * @param icdList      疾病选择
     */
    private void fillParams(String articleId, int addType, String content, String title,
                            String bigPicture, int wordsCount, String description,
                            List<ArticleColumn> columnList, List<IcdItem> icdList) {
        // articleId is sent only when it is non-empty, so a new article with no id posts no
        // articleId key at all.
        if (!TextUtils.isEmpty(articleId)) {
            putString("articleId", articleId);
        }
        putInt("addType", addType);
        putString("content", content);
        putString("title", title);
        putString("bigPicture", bigPicture);
        putInt("wordsCount", wordsCount);
        putString("description", description);
        // Columns and ICD items are sent as arrays of ids only. A null list gives an empty array,
        // so both keys are always present.
        JSONArray jsonArray = new JSONArray();
        if (columnList != null) {
            for (ArticleColumn item : columnList) {
                jsonArray.put(item.getColumnId());
            }
        }
        putArray("columnList", jsonArray);
        // A fresh array is needed here; reusing the first one would carry the column ids into
        // icdList.
        jsonArray = new JSONArray();
        if (icdList != null) {
            for (IcdItem item : icdList) {
                jsonArray.put(item.getIcdId());
            }
        }
        putArray("icdList", jsonArray);
    }

    /**
     * article must not be null: it is dereferenced at once and later changed in place by
     * onSuccess2.
     */
    public void submit(Article article, int addType) {
        this.article = article;
        this.addType = addType;
        fillParams(article.getArticleId(),
                addType,
                article.getContent(),
                article.getTitle(),
                article.getBigPicture(),
                article.getWordsCount(),
                article.getDesc(),
                article.getColumnList(),
                article.getIcdList());
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        dispatchFailure(tag, message, 2001);
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        try {
            JSONObject json = new JSONObject(body);
            article.setArticleId(JsonUtils.getString(json, "articleId"));
            article.setUpdateTime(JsonUtils.getString(json, "updatetime"));
            // For addType 1 or 2 the server message is replaced; any other value keeps the
            // server's own message.
            if (addType == 1) {
                message = getString2(R.string.article_add_success_1);
            } else if (addType==2){
                message = getString2(R.string.article_add_success_2);
            }
            dispatchSuccess(tag, message, article);
        } catch (JSONException ex) {
            // The JSONObject constructor throws before any setter runs, so a body that cannot be
            // parsed leaves the article unchanged. The server message is passed on here rather
            // than an empty string.
            Logger.error(ex);
            dispatchFailure(tag, message, 2001);
        }
    }
}
