/*
 * Loads one appointment record by id and returns it as a different model type depending on
 * apptType in the reply's recordDetail object. Types 1 and 3 become an AppointmentInfo, type 0
 * becomes an MzBean, and any other value dispatches a null result as success. Callers receive the
 * result as Object and must check its class before using it.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.model.AppointmentInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者预约详情
 */
public class RecordDetailTask extends ApiRequest<Object> {

    public RecordDetailTask(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/doctor/appointment/me/recordDetailForDoctor");
    }

    public void setRecordId(String recordId) {
        // The record id is the only request parameter.
        putString("id", recordId);
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        try {
            JSONObject obj = JsonUtils.getObject(new JSONObject(result), "recordDetail");
            // apptType alone decides the shape of the result: for example 3 yields
            // AppointmentInfo, 0 yields MzBean, and 2 yields null.
            int apptType = JsonUtils.getInt(obj, "apptType");
            // Stays null unless one of the branches below matches.
            Object itemObj = null;
            if (apptType == 1 || apptType == 3) {
                AppointmentInfo item = new AppointmentInfo();
                // itemObj refers to the same object, so the setters called after this line still
                // show in the dispatched result.
                itemObj = item;
                item.setPatientCard(JsonUtils.getString(obj, "cardId"));
                item.setDoctorName(JsonUtils.getString(obj, "docName"));
                item.setTimeLimit(JsonUtils.getString(obj, "timeRange"));
                item.setAppointNum(JsonUtils.getString(obj, "itemId"));
                item.setId(JsonUtils.getString(obj, "id"));
                item.setPatientId(JsonUtils.getString(obj, "patientId"));
                item.setPatientName(JsonUtils.getString(obj, "patientName"));
                item.setPrice(JsonUtils.getString(obj, "price"));
                item.setDoctorId(JsonUtils.getString(obj, "doctorId"));
                item.setPatientAvatar(JsonUtils.getString(obj, "docAvatar"));
                item.setTreatDate(JsonUtils.getString(obj, "treatTime"));
                item.setPlace(JsonUtils.getString(obj, "place"));
                item.setClinicName(JsonUtils.getString(obj, "clinicName"));
                item.setRoomName(JsonUtils.getString(obj, "roomName"));
                // The apptType already read above is stored instead of being read again.
                item.setApptType(apptType);
                item.setSeqNumber(JsonUtils.getString(obj, "seqNumber"));
            } else if (apptType == 0) {
                MzBean item = new MzBean();
                itemObj = item;
                item.setMzId(JsonUtils.getString(obj, "id"));
                item.setPcard(JsonUtils.getString(obj, "cardId"));
                item.setDoctorName(JsonUtils.getString(obj, "docName"));
                // isHour is the inverse of timeRange: "0" gives "1", and any other value,
                // including a missing one, gives "0".
                if ("0".equals(JsonUtils.getString(obj, "timeRange"))) {
                    item.setIsHour("1");
                } else {
                    item.setIsHour("0");
                }
                item.setRemark(JsonUtils.getString(obj, "remark"));
                item.setPatientId(JsonUtils.getString(obj, "patientId"));
                item.setFriendName(JsonUtils.getString(obj, "familyName"));
                item.setFaceTime(JsonUtils.getString(obj, "treatTime"));
                item.setPatientName(JsonUtils.getString(obj, "patientName"));
                // Reply keys map to differently named MzBean fields: place to address and mobile
                // to tel, as familyName and treatTime do above.
                item.setAddress(JsonUtils.getString(obj, "place"));
                item.setTel(JsonUtils.getString(obj, "mobile"));
            }
            dispatchSuccess(tag, indexId, itemObj);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
