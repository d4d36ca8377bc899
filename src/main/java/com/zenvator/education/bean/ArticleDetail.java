/*
 * Holds a video article for its detail screen: author and organisation, counts, a stored flag, the
 * related articles and the comments, as read through getters. The outer class has one setter, for
 * the comment list, so the list can be replaced after loading. Comment, unlike OtherArticle, has
 * setters, so a comment can be built on the device as well.
 */
package com.zenvator.education.bean;

import java.util.List;

/**
 * A video article as its detail screen shows it: content is the video id; otherList the related
 * video articles.
 */
public class ArticleDetail {
    private String status;
    private String articleId;
    private String title;
    private String titlePicture;
    private String bigPicture;
    private String description;
    private String content;
    /**
     * The counts are Strings; the adapter passes such values straight to TextView.setText, where
     * an int would be taken as a resource id.
     */
    private String readCount;
    private String createtime;
    private String prideCount;
    private String commentCount;
    private String isStore;
    private String authorId;
    /**
     * The only numeric field; every other value is text.
     */
    private int authorType;
    private String authorName;
    private String orgName;
    private String avatar;
    /**
     * Either list may be null; ArticleDetailAdapter uses an empty list in that case.
     */
    private List<OtherArticle> otherList;
    private List<Comment> commentList;

    public String getStatus() {
        return status;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlePicture() {
        return titlePicture;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPrideCount() {
        return prideCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getIsStore() {
        return isStore;
    }

    public String getAuthorId() {
        return authorId;
    }

    public int getAuthorType() {
        return authorType;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<OtherArticle> getOtherList() {
        return otherList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    /**
     * Replacing the list does not reach an ArticleDetailAdapter that was already built, because it
     * kept the old list reference.
     */
    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    /** A related article. */
    public static class OtherArticle {
        private String articleId;
        private String title;
        private String titlePicture;
        private String readCount;

        public String getArticleId() {
            return articleId;
        }

        public String getTitle() {
            return title;
        }

        public String getTitlePicture() {
            return titlePicture;
        }

        /**
         * Passed as-is to TextView.setText on the related row.
         */
        public String getReadCount() {
            return readCount;
        }
    }

    /**
     * One comment row. Its time field is createtime, which ArticleDetailAdapter formats with
     * DateUtils.formatRelativeString, and its prideCount goes into the like count text.
     */
    public static class Comment {
        /**
         * The key into ArticleDetailAdapter's like map.
         */
        private String commentId;
        private String userId;
        private String userType;
        private String userName;
        private String avatar;
        private String createtime;
        private String prideCount;
        private String content;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getPrideCount() {
            return prideCount;
        }

        public void setPrideCount(String prideCount) {
            this.prideCount = prideCount;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
