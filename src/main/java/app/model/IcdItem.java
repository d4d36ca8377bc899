package app.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A disease (ICD) entry: id and name.
 */
public class IcdItem implements Serializable {
    private String icdId;
    private String icdName;

    public String getIcdId() {
        return icdId;
    }

    public void setIcdId(String icdId) {
        this.icdId = icdId;
    }

    public String getIcdName() {
        return icdName;
    }

    public void setIcdName(String icdName) {
        this.icdName = icdName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IcdItem)) {
            return false;
        }
        IcdItem other = (IcdItem) o;
        return Objects.equals(icdId, other.icdId) && Objects.equals(icdName, other.icdName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(icdId, icdName);
    }
}
