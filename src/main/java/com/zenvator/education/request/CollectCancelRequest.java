package com.zenvator.education.request;

import android.content.Context;

/**
 * Drops an article from the favourites.
 */
public class CollectCancelRequest extends EduRequest<String> {

    public CollectCancelRequest(Context context) {
        super(context, "v33/%s/article/article/store/cancle", String.class);
    }

    public void setArticleId(String articleId) {
        putString("articleId", articleId);
    }
}
