package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.bean.CommentModel;

/**
 * Adds a comment (params articleId, content); the result is the new comment.
 */
public class CommentRequest extends EduRequest<CommentModel> {

    public CommentRequest(Context context) {
        super(context, "v33/%s/article/article/comment/add", CommentModel.class);
    }
}
