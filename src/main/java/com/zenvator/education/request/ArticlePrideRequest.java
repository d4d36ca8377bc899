package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.bean.LikeResponse;

/**
 * Likes an article.
 */
public class ArticlePrideRequest extends EduRequest<LikeResponse> {

    public ArticlePrideRequest(Context context) {
        super(context, "v33/%s/article/article/pride", LikeResponse.class);
    }

    public void setArticleId(String articleId) {
        putString("articleId", articleId);
    }
}
