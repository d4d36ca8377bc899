/*
 * Describes a disease entry and defines value equality on its id and name only; the room-qualified
 * name and the people count are carried for display.
 */
package app.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A disease (ICD) entry: id and name; in lists also the name with its room and how many doctors
 * or patients it has.
 */
public class IcdItem implements Serializable {
    private String icdId;
    private String icdName;
    private String icdNameWithRoom;
    private String peopleCount;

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

    public String getIcdNameWithRoom() {
        return icdNameWithRoom;
    }

    public void setIcdNameWithRoom(String icdNameWithRoom) {
        this.icdNameWithRoom = icdNameWithRoom;
    }

    public String getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(String peopleCount) {
        this.peopleCount = peopleCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IcdItem)) {
            return false;
        }
        IcdItem other = (IcdItem) o;
        // The room-qualified name and peopleCount are ignored, so two items with the same id and
        // name but counts 3 and 5 are equal, and a HashSet keeps only the first.
        return Objects.equals(icdId, other.icdId) && Objects.equals(icdName, other.icdName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals uses, so equal items always hash alike.
        return Objects.hash(icdId, icdName);
    }
}
