package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * A message the doctor pushed to a patient: time, patient name and text.
 */
public class PushMessage implements Serializable {
    private String time;
    private String name;
    private String message;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
