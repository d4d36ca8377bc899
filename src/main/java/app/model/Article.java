/*
 * Holds an article as mutable fields with accessors, together with its related articles, its
 * comments, columns and ICD items, and a nested type for a single comment. All of these types are
 * Serializable, so an article and everything its lists reach can be written out in one go. clone
 * makes a shallow copy through Object.clone, which the Cloneable marker on the class allows.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An article (text or video) with its comments, columns and ICD items.
 */
public class Article implements Serializable, Cloneable {
    private String articleId;
    private String title;
    private String titlePicture;
    private String bigPicture;
    /**
     * The counts are primitive ints, so a count never set reads as 0, never null, and a clone gets
     * its own independent copy of each.
     */
    private int readCount;
    private int prideCount;
    private int commentCount;
    private int storeCount;
    private int wordsCount;
    private String expand;
    /**
     * Flags are held as int, not boolean, defaulting to 0 when never set; this class attaches no
     * meaning to any value.
     */
    private int isPride;
    private int isStore;
    /**
     * An int code with no mapping in this class; like the flags and status it defaults to 0.
     */
    private int type;
    /**
     * Price stays text and is null until setPrice runs; no number format is enforced.
     */
    private String price;
    /**
     * Every time field in this class is a String with no parsing, so its format is whatever was
     * set.
     */
    private String date;
    private String desc;
    private String content;
    private String authorId;
    private int authorType;
    private String authorName;
    private String orgName;
    private String avatar;
    private String createTime;
    private String updateTime;
    private int status;
    private String effectTime;
    private String storeTime;
    /**
     * Articles of this same type, so serializing one article also writes each related article with
     * its own lists; a clone shares this list.
     */
    private List<Article> otherList;
    /**
     * Comments use the nested ArticleCommentBean type, which must stay Serializable for the
     * article to serialize.
     */
    private List<ArticleCommentBean> commentList;
    /**
     * Declared as ArrayList, not List, so the setter accepts only ArrayList values; ArrayList is
     * serializable, matching the class.
     */
    private ArrayList<ArticleColumn> columnList;
    private ArrayList<IcdItem> icdList;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlePicture() {
        return titlePicture;
    }

    public void setTitlePicture(String titlePicture) {
        this.titlePicture = titlePicture;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getPrideCount() {
        return prideCount;
    }

    public void setPrideCount(int prideCount) {
        this.prideCount = prideCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setStoreCount(int storeCount) {
        this.storeCount = storeCount;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public void setWordsCount(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public int getIsPride() {
        return isPride;
    }

    public void setIsPride(int isPride) {
        this.isPride = isPride;
    }

    public int getIsStore() {
        return isStore;
    }

    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getAuthorType() {
        return authorType;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public String getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(String storeTime) {
        this.storeTime = storeTime;
    }

    public void setOtherList(List<Article> otherList) {
        this.otherList = otherList;
    }

    /**
     * Returns the stored list itself, so adding to it through a clone changes the source article's
     * comments as well.
     */
    public List<ArticleCommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ArticleCommentBean> commentList) {
        this.commentList = commentList;
    }

    public ArrayList<ArticleColumn> getColumnList() {
        return columnList;
    }

    public void setColumnList(ArrayList<ArticleColumn> columnList) {
        this.columnList = columnList;
    }

    public ArrayList<IcdItem> getIcdList() {
        return icdList;
    }

    public void setIcdList(ArrayList<IcdItem> icdList) {
        this.icdList = icdList;
    }

    /** A copy of the fields; the lists are shared (they are replaced, never changed in place). */
    @Override
    public Article clone() {
        // Object.clone copies field values one by one: ints are duplicated while Strings and lists
        // are the same objects in both articles. It works only because Article implements
        // Cloneable.
        try {
            return (Article) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so the checked exception becomes
            // an error and callers of clone need no try block.
            throw new AssertionError(e);
        }
    }

    /** A comment on an article. */
    public static class ArticleCommentBean implements Serializable {
        /**
         * Static nested type, so a comment holds no link to an enclosing Article and can be
         * created and serialized on its own.
         */
        private String commentId;
        private String userId;
        /**
         * The user type and like count are ints, reading 0 when never set.
         */
        private int userType;
        private String userName;
        private String avatar;
        private String createTime;
        /**
         * Both times are kept as separate strings without parsing or comparison.
         */
        private String commentTime;
        private int prideCount;
        /**
         * Comment text as set; null until setContent runs.
         */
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

        public void setUserType(int userType) {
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

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }

        public int getPrideCount() {
            return prideCount;
        }

        public void setPrideCount(int prideCount) {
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
