/*
 * Carries one referral-booking record as a MessageCard: the card title and avatar are the
 * patient's name and avatar, and getDefaultAvatar supplies the default patient drawable. The
 * remaining fields are plain String state, read and written through accessors, and none is derived
 * from another. Fields come in groups that share a prefix (rec, ref, tra, att, tub) and hold ids,
 * names and organisation data, plus two key/value pairs for book types. The class is Serializable
 * with a fixed version id.
 */
package com.zenvator.doctor.model;

import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.MessageCard;

import java.io.Serializable;

public class ReferralBooking extends MessageCard implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1292794890765900935L;

    private String bookTime;
    /**
     * Key half of a pair with intBookTypeValue. The two are stored separately, so nothing keeps
     * them consistent when only one setter is called.
     */
    private String intBookTypeKey;
    private String createTime;
    /**
     * identityCard and patientCard are separate fields; setting one does not fill the other.
     */
    private String identityCard;
    /**
     * isHour is a String rather than a boolean, so callers must compare its text instead of
     * testing it directly, and getIsHour returns it unchanged.
     */
    private String isHour;
    /**
     * platId is stored as a String, the same type OrgPlatInfo.PlatInfo uses for its platform id.
     */
    private String platId;
    private String patientId;
    /**
     * This one field serves both getPatientAvatar and the card's getMsgAvatar, so a single setter
     * updates both.
     */
    private String patientAvatar;
    private String recOrgId;
    private String recOrgShortName;
    private String recOrgLogo;
    private String refDoctorId;
    private String recDoctorName;
    private String refDoctorName;
    /**
     * Each doctor group (att, tub, rec, ref) stores an id and a name in separate fields that are
     * set independently.
     */
    private String attDoctorId;
    private String medCode;
    /**
     * recRoomId pairs with recRoomName, while sugRoomName has no matching id field.
     */
    private String recRoomId;
    private String msgCode;
    private String tubDoctorId;
    private String traOrgId;
    private String traOrgShortName;
    private String patientName;
    /**
     * Key half of the rec book-type pair; its value is held in recBookTypeValue.
     */
    private String recBookTypeKey;
    private String patientCard;
    private String curDesc;
    /**
     * status is an untyped String; no values are defined or checked here.
     */
    private String status;
    private String intBookTypeValue;
    private String attDoctorName;
    private String refId;
    private String refExplain;
    private String tubDoctorName;
    private String recRoomName;
    /**
     * msgDesc and msgCode are ordinary fields; the card title and avatar come from the patient
     * fields, not from these.
     */
    private String msgDesc;
    private String recBookTypeValue;
    private String sugRoomName;
    private String recDoctorId;
    private String recSuggest;
    /**
     * curTime, like bookTime and createTime, is kept as text, so ordering or date arithmetic needs
     * parsing first.
     */
    private String curTime;

    public String getAttDoctorId() {
        return attDoctorId;
    }

    public String getAttDoctorName() {
        return attDoctorName;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCurDesc() {
        return curDesc;
    }

    public String getCurTime() {
        return curTime;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getIntBookTypeKey() {
        return intBookTypeKey;
    }

    public String getIntBookTypeValue() {
        return intBookTypeValue;
    }

    public String getIsHour() {
        return isHour;
    }

    public String getMedCode() {
        return medCode;
    }

    @Override
    public String getMsgAvatar() {
        // Returns the same field as getPatientAvatar, so a null or empty avatar is passed through
        // untouched.
        return patientAvatar;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    @Override
    public String getMsgTitle() {
        // Returns null until setPatientName is called, since no fallback title is provided here.
        return patientName;
    }

    public String getPatientAvatar() {
        return patientAvatar;
    }

    public String getPatientCard() {
        return patientCard;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPlatId() {
        return platId;
    }

    public String getRecBookTypeKey() {
        return recBookTypeKey;
    }

    public String getRecBookTypeValue() {
        return recBookTypeValue;
    }

    public String getRecDoctorId() {
        return recDoctorId;
    }

    public String getRecDoctorName() {
        return recDoctorName;
    }

    public String getRecOrgId() {
        return recOrgId;
    }

    public String getRecOrgLogo() {
        // The logo is only stored and returned; unlike patientAvatar, it is not used for the card
        // image.
        return recOrgLogo;
    }

    public String getRecOrgShortName() {
        return recOrgShortName;
    }

    public String getRecRoomId() {
        return recRoomId;
    }

    public String getRecRoomName() {
        return recRoomName;
    }

    public String getRecSuggest() {
        return recSuggest;
    }

    public String getRefDoctorId() {
        return refDoctorId;
    }

    public String getRefDoctorName() {
        return refDoctorName;
    }

    public String getRefExplain() {
        return refExplain;
    }

    public String getRefId() {
        return refId;
    }

    public String getStatus() {
        return status;
    }

    public String getSugRoomName() {
        return sugRoomName;
    }

    public String getTraOrgId() {
        return traOrgId;
    }

    public String getTraOrgShortName() {
        return traOrgShortName;
    }

    public String getTubDoctorId() {
        return tubDoctorId;
    }

    public String getTubDoctorName() {
        return tubDoctorName;
    }

    public void setAttDoctorId(String attDoctorId) {
        this.attDoctorId = attDoctorId;
    }

    public void setAttDoctorName(String attDoctorName) {
        this.attDoctorName = attDoctorName;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurDesc(String curDesc) {
        this.curDesc = curDesc;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setIntBookTypeKey(String intBookTypeKey) {
        this.intBookTypeKey = intBookTypeKey;
    }

    public void setIntBookTypeValue(String intBookTypeValue) {
        this.intBookTypeValue = intBookTypeValue;
    }

    public void setIsHour(String isHour) {
        this.isHour = isHour;
    }

    public void setMedCode(String medCode) {
        this.medCode = medCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public void setPatientAvatar(String patientAvatar) {
        this.patientAvatar = patientAvatar;
    }

    public void setPatientCard(String patientCard) {
        this.patientCard = patientCard;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPlatId(String platId) {
        this.platId = platId;
    }

    public void setRecBookTypeKey(String recBookTypeKey) {
        this.recBookTypeKey = recBookTypeKey;
    }

    public void setRecBookTypeValue(String recBookTypeValue) {
        this.recBookTypeValue = recBookTypeValue;
    }

    public void setRecDoctorId(String recDoctorId) {
        this.recDoctorId = recDoctorId;
    }

    public void setRecDoctorName(String recDoctorName) {
        this.recDoctorName = recDoctorName;
    }

    public void setRecOrgId(String recOrgId) {
        this.recOrgId = recOrgId;
    }

    public void setRecOrgLogo(String recOrgLogo) {
        this.recOrgLogo = recOrgLogo;
    }

    public void setRecOrgShortName(String recOrgShortName) {
        this.recOrgShortName = recOrgShortName;
    }

    public void setRecRoomId(String recRoomId) {
        this.recRoomId = recRoomId;
    }

    public void setRecRoomName(String recRoomName) {
        this.recRoomName = recRoomName;
    }

    public void setRecSuggest(String recSuggest) {
        this.recSuggest = recSuggest;
    }

    public void setRefDoctorId(String refDoctorId) {
        this.refDoctorId = refDoctorId;
    }

    public void setRefDoctorName(String refDoctorName) {
        this.refDoctorName = refDoctorName;
    }

    public void setRefExplain(String refExplain) {
        this.refExplain = refExplain;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSugRoomName(String sugRoomName) {
        this.sugRoomName = sugRoomName;
    }

    public void setTraOrgId(String traOrgId) {
        this.traOrgId = traOrgId;
    }

    public void setTraOrgShortName(String traOrgShortName) {
        this.traOrgShortName = traOrgShortName;
    }

    public void setTubDoctorId(String tubDoctorId) {
        this.tubDoctorId = tubDoctorId;
    }

    public void setTubDoctorName(String tubDoctorName) {
        this.tubDoctorName = tubDoctorName;
    }

    @Override
    public int getDefaultAvatar() {
        // Same default patient drawable that AppointmentInfo returns, so both card types share one
        // fallback image.
        return R.drawable.yb_default_patient;
    }
    
}
