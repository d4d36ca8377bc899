/*
 * Fetches one article's details and turns the JSON reply into an Article. The constructor's type
 * picks the endpoint and is kept in a field, so onSuccess2 reads only the parts that fit that
 * endpoint. Callers set the id with putArticleId before sending. onSuccess2 reads the scalar
 * fields first. It then reads otherList for type 1, commentList for every type, and columnList and
 * icdList for type 0, and only then calls dispatchSuccess. onFailure maps the server result to
 * code 2002 or 2001.
 */
package app.article;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.Article;
import app.model.ArticleColumn;
import app.model.Article.ArticleCommentBean;
import app.model.IcdItem;
import app.util.JsonUtils;
import app.util.Logger;

import java.util.ArrayList;

/**
 * 获取文章详情
 */

public class ArticleInfoRequest extends ApiRequest<Article> {
    /**
     * Set once in the constructor and read in onSuccess2. A value of 0 adds word count, expand,
     * columns and ICD items. A value of 1 adds otherList. Any other value, such as 2, adds
     * neither, even though it still uses the text-article endpoint.
     */
    private int type;

    /**
     * Only type == 1 selects the videoArticle path, and every other value gets the textArticle
     * path. The trailing true is passed to ApiRequest unchanged.
     */
    public ArticleInfoRequest(Context context, int type) {
        super(context, "ip_port", "api-web/",
                type == 1 ? "v33/%s/article/videoArticle/info" : "v43/%s/article/textArticle/info",
                true);
        this.type = type;
    }

    /**
     * The only way this class sets articleId, so it must be called before the request is sent.
     */
    public void putArticleId(String articleId) {
        putString("articleId", articleId);
    }

    /**
     * A result equal to "IB7A01" is reported with code 2002, and any other result, including null,
     * with 2001. remindMsg is passed on unchanged in both cases.
     */
    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        if ("IB7A01".equals(result)) {
            dispatchFailure(requestTag, remindMsg, 2002);
        } else {
            dispatchFailure(requestTag, remindMsg, 2001);
        }
    }

    /**
     * A fresh Article is built for each reply, and nothing is dispatched until the whole reply has
     * been read. A missing or null array becomes an empty list rather than null. Null elements are
     * skipped, so a list can be shorter than its JSON array.
     */
    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        try {
            // A reply that is not a JSON object throws here and goes straight to the catch before
            // any field is set.
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            Article article = new Article();
            article.setArticleId(JsonUtils.getString(jsonObject, "articleId"));
            article.setTitle(JsonUtils.getString(jsonObject, "title"));
            article.setTitlePicture(JsonUtils.getString(jsonObject, "titlePicture"));
            article.setBigPicture(JsonUtils.getString(jsonObject, "bigPicture"));
            article.setReadCount(JsonUtils.getInt(jsonObject, "readCount"));
            article.setPrideCount(JsonUtils.getInt(jsonObject, "prideCount"));
            article.setCommentCount(JsonUtils.getInt(jsonObject, "commentCount"));
            article.setStoreCount(JsonUtils.getInt(jsonObject, "storeCount"));
            // wordsCount and expand are read only when the text endpoint was chosen with type 0.
            if (this.type == 0) {
                article.setWordsCount(JsonUtils.getInt(jsonObject, "wordsCount"));
                article.setExpand(JsonUtils.getString(jsonObject, "expand"));
            }
            article.setIsPride(JsonUtils.getInt(jsonObject, "isPride"));
            article.setIsStore(JsonUtils.getInt(jsonObject, "isStore"));
            // This type comes from the reply and is separate from this.type, which chose the
            // endpoint.
            article.setType(JsonUtils.getInt(jsonObject, "type"));
            article.setPrice(JsonUtils.getString(jsonObject, "price"));
            article.setDate(JsonUtils.getString(jsonObject, "date"));
            article.setDesc(JsonUtils.getString(jsonObject, "description"));
            article.setContent(JsonUtils.getString(jsonObject, "content"));
            article.setAuthorId(JsonUtils.getString(jsonObject, "authorId"));
            article.setAuthorType(JsonUtils.getInt(jsonObject, "authorType"));
            article.setAuthorName(JsonUtils.getString(jsonObject, "authorName"));
            article.setOrgName(JsonUtils.getString(jsonObject, "orgName"));
            article.setAvatar(JsonUtils.getString(jsonObject, "avatar"));
            article.setCreateTime(JsonUtils.getString(jsonObject, "createtime"));
            article.setUpdateTime(JsonUtils.getString(jsonObject, "updatetime"));
            article.setStatus(JsonUtils.getInt(jsonObject, "status"));

            // Related articles exist only for the video endpoint. Each entry gets just six fields
            // plus a fixed type.
            if (this.type == 1) {
                ArrayList<Article> otherList = new ArrayList<>();
                org.json.JSONArray otherArray = JsonUtils.getArray(jsonObject, "otherList");
                org.json.JSONObject otherObject;
                if (otherArray != null) {
                    for (int i = 0; i < otherArray.length(); i++) {
                        otherObject = JsonUtils.getObject(otherArray, i);
                        if (otherObject != null) {
                            Article otherArticle = new Article();
                            otherArticle.setArticleId(JsonUtils.getString(otherObject, "articleId"));
                            otherArticle.setTitle(JsonUtils.getString(otherObject, "title"));
                            otherArticle.setTitlePicture(JsonUtils.getString(otherObject, "titlePicture"));
                            otherArticle.setReadCount(JsonUtils.getInt(otherObject, "readCount"));
                            otherArticle.setAuthorName(JsonUtils.getString(otherObject, "authorName"));
                            otherArticle.setAvatar(JsonUtils.getString(otherObject, "avatar"));
                            // Set to 1 rather than read from the reply, so every related entry is
                            // marked the same way.
                            otherArticle.setType(1);
                            otherList.add(otherArticle);
                        }
                    }
                }
                article.setOtherList(otherList);
            }

            // Comments are parsed for every type, so setCommentList always receives a non-null
            // list, empty when the reply has no commentList.
            ArrayList<ArticleCommentBean> commentList = new ArrayList<>();
            org.json.JSONArray commentArray = JsonUtils.getArray(jsonObject, "commentList");
            org.json.JSONObject commentObject;
            if (commentArray != null) {
                for (int i = 0; i < commentArray.length(); i++) {
                    commentObject = JsonUtils.getObject(commentArray, i);
                    if (commentObject != null) {
                        ArticleCommentBean commentBean = new ArticleCommentBean();
                        commentBean.setCommentId(JsonUtils.getString(commentObject, "commentId"));
                        commentBean.setUserId(JsonUtils.getString(commentObject, "userId"));
                        commentBean.setUserType(JsonUtils.getInt(commentObject, "userType"));
                        commentBean.setUserName(JsonUtils.getString(commentObject, "userName"));
                        commentBean.setAvatar(JsonUtils.getString(commentObject, "avatar"));
                        // Only "createtime" is read here, and commentTime stays unset.
                        // CommentListRequest sets both fields.
                        commentBean.setCreateTime(JsonUtils.getString(commentObject, "createtime"));
                        commentBean.setPrideCount(JsonUtils.getInt(commentObject, "prideCount"));
                        commentBean.setContent(JsonUtils.getString(commentObject, "content"));
                        commentList.add(commentBean);
                    }
                }
            }
            article.setCommentList(commentList);

            // Columns and ICD items are read only for type 0. For other types setColumnList and
            // setIcdList are never called.
            if (this.type == 0) {
                ArrayList<ArticleColumn> columnList = new ArrayList<>();
                org.json.JSONArray columnArray = JsonUtils.getArray(jsonObject, "columnList");
                org.json.JSONObject columnObject;
                if (columnArray != null) {
                    for (int i = 0; i < columnArray.length(); i++) {
                        columnObject = JsonUtils.getObject(columnArray, i);
                        if (columnObject != null) {
                            ArticleColumn articleColumn = new ArticleColumn();
                            articleColumn.setColumnId(JsonUtils.getString(columnObject, "columnId"));
                            articleColumn.setColumnName(JsonUtils.getString(columnObject, "columnName"));
                            columnList.add(articleColumn);
                        }
                    }
                }
                article.setColumnList(columnList);

                ArrayList<IcdItem> icdList = new ArrayList<>();
                org.json.JSONArray icdArray = JsonUtils.getArray(jsonObject, "icdList");
                org.json.JSONObject icdObject;
                if (icdArray != null) {
                    for (int i = 0; i < icdArray.length(); i++) {
                        icdObject = JsonUtils.getObject(icdArray, i);
                        if (icdObject != null) {
                            IcdItem icdItem = new IcdItem();
                            icdItem.setIcdId(JsonUtils.getString(icdObject, "icdId"));
                            icdItem.setIcdName(JsonUtils.getString(icdObject, "icdName"));
                            icdList.add(icdItem);
                        }
                    }
                }
                article.setIcdList(icdList);

            }

            dispatchSuccess(requestTag, remindMsg, article);
        } catch (org.json.JSONException e) {
            // A parse error is logged and reported as 2001 with an empty message instead of
            // remindMsg, and no partial Article is dispatched.
            Logger.error(e);
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
