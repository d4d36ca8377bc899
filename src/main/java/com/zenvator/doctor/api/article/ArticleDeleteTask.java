/*
 * Deletes one article, whose id setArticleId must put into the request before it is sent. A
 * failure passes on the server message with code 2001. A success substitutes a local
 * delete-success text and carries no data.
 */
package com.zenvator.doctor.api.article;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.doctor.gyt.R;

public class ArticleDeleteTask extends ApiRequest<Void> {

    public ArticleDeleteTask(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/article/delete");
    }

    public void setArticleId(String articleId){
        putString("articleId",articleId);
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        dispatchFailure(tag, message, 2001);
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        message = getString2(R.string.yb_delete_success);
        dispatchSuccess(tag, message, null);
    }

}
