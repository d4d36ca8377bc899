/*
 * Carries one report's data: record, hospital and room names, two time fields, an approval pair, a
 * report count and an optional list of PhotoItem pictures. It is a mutable bean with only getters
 * and setters. Nothing keeps havePic and picList in step; each changes only through its own
 * setter. Serializable lets it travel through Java serialization, and writing it then also
 * serializes every PhotoItem in picList.
 */
package com.zenvator.doctor.model;

import com.zenvator.photopicker.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 健康档案报告类
 */

public class CheckReport implements Serializable {

    /**
     * Pins the serialized class version; changing it stops earlier serialized reports from being
     * read back.
     */
    private static final long serialVersionUID = -8333536615739117052L;

    private String healthRecordName;//病历名称
    private String type;//类别
    private String hospitalName;//医院名称
    private String roomName;//科室名称
    /**
     * An int, so it reads 0 until setRecorderType is called.
     */
    private int recorderType;

    private String id;//报告id
    private String fileName;//文件名
    private String checkTime;//检查时间
    /**
     * Kept as the raw string given, like checkTime; no ordering between the two times is checked.
     */
    private String optTime;
    private String descripiton;//报告内容
    private String approvaId;
    private String approvaContent;//审批内容
    /**
     * Held as a String, not a number, so callers must parse it before any arithmetic; null and
     * non-numeric text are stored unchanged.
     */
    private String reportCount; //报告数量
    /**
     * Starts false and does not change when picList is set, emptied or set to null.
     */
    private boolean havePic = false;
    /**
     * Null until setPicList is called. The setter stores the caller's list itself rather than a
     * copy, so later changes to that list also show through getPicList.
     */
    private ArrayList<PhotoItem> picList;

    public String getApprovaContent() {
        return approvaContent;
    }

    public String getApprovaId() {
        return approvaId;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getDescripiton() {
        return descripiton;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHealthRecordName() {
        return healthRecordName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getId() {
        return id;
    }

    public String getOptTime() {
        return optTime;
    }

    public ArrayList<PhotoItem> getPicList() {
        return picList;
    }

    public int getRecorderType() {
        return recorderType;
    }

    public String getReportCount() {
        return reportCount;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getType() {
        return type;
    }

    public boolean isHavePic() {
        return havePic;
    }

    public void setApprovaContent(String approvaContent) {
        this.approvaContent = approvaContent;
    }

    public void setApprovaId(String approvaId) {
        this.approvaId = approvaId;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setDescripiton(String descripiton) {
        this.descripiton = descripiton;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHavePic(boolean havePic) {
        this.havePic = havePic;
    }

    public void setHealthRecordName(String healthRecordName) {
        this.healthRecordName = healthRecordName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOptTime(String optTime) {
        this.optTime = optTime;
    }

    public void setPicList(ArrayList<PhotoItem> picList) {
        this.picList = picList;
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public void setReportCount(String reportCount) {
        this.reportCount = reportCount;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setType(String type) {
        this.type = type;
    }
}
