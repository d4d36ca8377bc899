/*
 * Pairs a room id with its display name as two strings; both stay null until their setters run.
 */
package app.http.bean;

import java.io.Serializable;

/**
 * A hospital room (department): id and name.
 */
public class RoomItem implements Serializable {
    private String roomId;
    private String roomName;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
