package app.common.model;

import java.io.Serializable;

/**
 * One row of a referral's status history: status text, time and optional refusal reason.
 */
public class ReferralStatus implements Serializable {
    private String status;
    private String time;
    private String desc;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
