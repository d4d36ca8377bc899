/*
 * Keeps a room's organisation id, its name and a status, all as strings set through setters;
 * nothing here validates or converts them.
 */
package app.core.model;

import java.io.Serializable;

/**
 * A room of an organisation: id, name and status.
 */
public class RoomInfo implements Serializable {
    private String roomOrgId;
    private String roomOrgName;
    /**
     * A String, not a number or enum, so any value is accepted.
     */
    private String status;

    public String getRoomOrgId() {
        return roomOrgId;
    }

    public void setRoomOrgId(String roomOrgId) {
        this.roomOrgId = roomOrgId;
    }

    public String getRoomOrgName() {
        return roomOrgName;
    }

    public void setRoomOrgName(String roomOrgName) {
        this.roomOrgName = roomOrgName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
