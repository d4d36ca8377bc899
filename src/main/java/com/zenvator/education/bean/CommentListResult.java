/*
 * Wraps one page of CommentModel items under the name list, which stays null when absent.
 */
package com.zenvator.education.bean;

import java.util.List;

/**
 * A page of comments.
 */
public class CommentListResult {
    private List<CommentModel> list;

    public List<CommentModel> getList() {
        return list;
    }
}
