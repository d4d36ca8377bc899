package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.bean.CommentListResult;

/**
 * The next page of an article's comments (params articleId, commentId and createtime of the last one).
 */
public class CommentListRequest extends EduRequest<CommentListResult> {

    public CommentListRequest(Context context) {
        super(context, "v33/%s/article/article/comment/list", CommentListResult.class);
    }
}
