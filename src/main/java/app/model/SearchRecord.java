/*
 * Holds one stored search of a user: the user id, an int search type, the key and a long time;
 * unlike most models here it is not Serializable.
 */
package app.model;

/**
 * One saved search key of a user, by search type.
 */
public class SearchRecord {
    private String userId;
    private int searchType;
    private String searchKey;
    private long searchTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
