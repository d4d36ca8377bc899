package com.zenvator.education.request;

import android.content.Context;

/**
 * Adds an article to the favourites.
 */
public class CollectRequest extends EduRequest<String> {

    public CollectRequest(Context context) {
        super(context, "v33/%s/article/article/store", String.class);
    }

    public void setArticleId(String articleId) {
        putString("articleId", articleId);
    }
}
