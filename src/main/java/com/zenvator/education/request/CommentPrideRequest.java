package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.bean.CommentPrideResult;

/**
 * Likes a comment.
 */
public class CommentPrideRequest extends EduRequest<CommentPrideResult> {

    public CommentPrideRequest(Context context) {
        super(context, "v33/%s/article/article/comment/pride", CommentPrideResult.class);
    }

    public void setCommentId(String commentId) {
        putString("commentId", commentId);
    }
}
