/*
 * Holds a comment with only getters, so its values come from whatever fills it from the server
 * reply and cannot be changed through this class. It is Serializable so it can be handed back from
 * the comment screen.
 */
package com.zenvator.education.bean;

import java.io.Serializable;

/**
 * A comment as the server returns it after adding it (handed back by the comment screen).
 */
public class CommentModel implements Serializable {
    private String commentId;
    private String userId;
    private String userType;
    private String userName;
    private String avatar;
    /**
     * Named commentTime here but createtime in ArticleDetail.Comment, so copying one into the
     * other has to map the two names.
     */
    private String commentTime;
    private String prideCount;
    private String content;

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getPrideCount() {
        return prideCount;
    }

    public String getContent() {
        return content;
    }
}
