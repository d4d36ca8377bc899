/*
 * Names an article column by id and display name and defines equality over both fields, so columns
 * can be compared and hashed by value.
 */
package app.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An article column (category).
 */
public class ArticleColumn implements Serializable {
    private String columnId;
    private String columnName;

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public boolean equals(Object o) {
        // Same id and name: a renamed column counts as changed.
        if (!(o instanceof ArticleColumn)) {
            // instanceof is false for null, so equals(null) returns false without a separate null
            // check.
            return false;
        }
        ArticleColumn other = (ArticleColumn) o;
        return Objects.equals(columnId, other.columnId) && Objects.equals(columnName, other.columnName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal columns always hash alike; null fields hash
        // without error.
        return Objects.hash(columnId, columnName);
    }
}
