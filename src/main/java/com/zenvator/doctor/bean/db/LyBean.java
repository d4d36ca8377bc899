/*
 * LitePal model of a leave message and its reply, saved and loaded through LitePalSupport and able
 * to travel in intents as Serializable. All fields are strings except the isExpire flag, so times
 * and picture values are stored as given, and any parsing happens in the code that reads them.
 * userId and thumbnailPicture have setters only. Every other field has a getter and setter that
 * just read or write it.
 */
package com.zenvator.doctor.bean.db;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A patient's leave message and the doctor's reply (LitePal row), with its pictures and whether
 * the reply time has passed.
 */
public class LyBean extends LitePalSupport implements Serializable {
    /**
     * Has a setter but no getter, so code using this class can store it but not read it back from
     * here.
     */
    private String userId;
    private String lyId;
    private String patientId;
    private String patientName;
    private String avatar;
    private String content;
    private String replyContent;
    /**
     * Kept as text; ordering by time or comparing times needs parsing by the caller.
     */
    private String replyTime;
    private String leaveTime;
    private String leavePicture;
    /**
     * Setter only, so the stored thumbnail can't be read through this class.
     */
    private String thumbnailPicture;
    /**
     * LitePal takes column names from fields, so renaming this changes the stored column even
     * though the accessors stay isExpire and setExpire.
     */
    private boolean isExpire;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLyId() {
        return lyId;
    }

    public void setLyId(String lyId) {
        this.lyId = lyId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getLeavePicture() {
        return leavePicture;
    }

    public void setLeavePicture(String leavePicture) {
        this.leavePicture = leavePicture;
    }

    public void setThumbnailPicture(String thumbnailPicture) {
        this.thumbnailPicture = thumbnailPicture;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean isExpire) {
        this.isExpire = isExpire;
    }
}
