package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.bean.ArticleDetail;

/**
 * A video article with its related articles and first comments.
 */
public class ArticleDetailRequest2 extends EduRequest<ArticleDetail> {

    public ArticleDetailRequest2(Context context) {
        super(context, "v33/%s/article/videoArticle/info", ArticleDetail.class);
    }

    public void setArticleId(String articleId) {
        putString("articleId", articleId);
    }
}
