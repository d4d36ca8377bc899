/*
 * Loads the doctor's profile from doctor/base/query and also writes parts of it into app config.
 * onSuccess2 returns one map with four entries: the expert ICD items, a DoctorProfile2, a
 * DoctorCertificate and the updateStatus string. The profile and certificate objects are always
 * present but stay empty when their JSON section is missing or empty. While parsing, it stores the
 * user status, the avatar keyed by doctor id, and the user name. onFailure handles error code
 * 500000 specially: it stores a status taken from the body and reports code 2007.
 */
package com.zenvator.doctor.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import app.model.IcdItem;

import com.zenvator.doctor.model.DoctorCertificate;
import com.zenvator.doctor.model.DoctorProfile2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorInfoTask extends ApiRequest<Map<String, Object>> {

    public DoctorInfoTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/base/query");
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        // For 500000 the body is read for a status field. If the body is not JSON, the error is
        // only logged and 2007 is still dispatched.
        if ("500000".equals(errorCode)) {
            // 用户状态
            try {
                JSONObject json = new JSONObject(body);
                String status = JsonUtils.getString(json, "status");
                // An empty status is not saved, so an earlier stored value stays in place.
                if (!TextUtils.isEmpty(status)) {
                    getAppConfig().saveString("userStatus", status);
                }
            } catch (JSONException ex) {
                Logger.error(ex);
            }
            dispatchFailure(tag, message, 2007);
        } else {
            dispatchFailure(tag, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        try {
            // These are created up front so the map always holds non-null doctor and practiceBean
            // values, even when their sections are absent.
            List<IcdItem> expertList = new ArrayList<>();
            DoctorProfile2 doctor = new DoctorProfile2();
            DoctorCertificate certificate = new DoctorCertificate();
            Map<String, Object> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(body);
            JSONArray array = JsonUtils.getJsonArray(jsonObject, "experts");
            // A missing experts key leaves the list empty rather than failing the task.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dItem = JsonUtils.getJsonObjectAt(array, i);
                    if (dItem != null) {
                        IcdItem expertItem = new IcdItem();
                        expertItem.setIcdId(JsonUtils.getString(dItem, "icdId"));
                        expertItem.setIcdName(JsonUtils.getString(dItem, "icdName"));
                        expertList.add(expertItem);
                    }
                }
            }

            /*返回的数据信息*/
            JSONObject doctorJson = JsonUtils.getJsonObject(jsonObject, "doctor");
            // An empty doctor object is treated like a missing one, and every DoctorProfile2 field
            // stays unset.
            if (doctorJson != null && doctorJson.length() > 0) {
                doctor.setProvinceId(JsonUtils.getString(doctorJson, "provinceId"));
                doctor.setBirthday(JsonUtils.getString(doctorJson, "birthday"));
                doctor.setSex(JsonUtils.getString(doctorJson, "sex"));
                doctor.setCityId(JsonUtils.getString(doctorJson, "cityId"));
                doctor.setCityName(JsonUtils.getString(doctorJson, "cityName"));
                doctor.setTeacherTitle(JsonUtils.getString(doctorJson, "teacherTitle"));
                doctor.setHospitalId(JsonUtils.getString(doctorJson, "hospitalId"));
                doctor.setTeacherTitleName(JsonUtils.getString(doctorJson, "teacherTitleName"));
                doctor.setRoomId(JsonUtils.getString(doctorJson, "roomId"));
                doctor.setDoctorTitleName(JsonUtils.getString(doctorJson, "doctorTitleName"));
                doctor.setBinaryPicture(JsonUtils.getString(doctorJson, "binaryPicture"));
                doctor.setRoomName(JsonUtils.getString(doctorJson, "roomName"));
                doctor.setDoctorDescription(JsonUtils.getString(doctorJson, "doctorDescription"));
                doctor.setAge(JsonUtils.getString(doctorJson, "age"));
                doctor.setDoctorEmail(JsonUtils.getString(doctorJson, "doctorEmail"));
                doctor.setOriginalAvatar(JsonUtils.getString(doctorJson, "originalAvatar"));
                doctor.setDoctorTitle(JsonUtils.getString(doctorJson, "doctorTitle"));
                doctor.setDoctorExports(JsonUtils.getString(doctorJson, "doctorExports"));
                // 用户状态
                String status = JsonUtils.getString(doctorJson, "status");
                doctor.setStatus(status);
                // Same rule as in onFailure: only a non-empty status overwrites the stored one.
                if (!TextUtils.isEmpty(status)) {
                    getAppConfig().saveString("userStatus", status);
                }
                String doctorId = JsonUtils.getString(doctorJson, "doctorId");
                doctor.setDoctorId(doctorId);
                String headIcon = JsonUtils.getString(doctorJson, "avatar");
                doctor.setAvatar(headIcon);
                // Unlike status, the avatar is saved with no emptiness check on either the doctor
                // id or the avatar value.
                getAppConfig().saveAvatarValue(doctorId, headIcon);
                String sUserName = JsonUtils.getString(doctorJson, "doctorName");
                doctor.setDoctorName(sUserName);
                // The user name is also saved with no emptiness check.
                getAppConfig().saveString("userName", sUserName);
                doctor.setHospitalName(JsonUtils.getString(doctorJson, "hospitalName"));
                doctor.setNegative(JsonUtils.getString(doctorJson, "negative"));
                doctor.setPositive(JsonUtils.getString(doctorJson, "positive"));
                doctor.setModerate(JsonUtils.getString(doctorJson, "moderate"));
            }

            JSONObject practiceJson = JsonUtils.getJsonObject(jsonObject, "practice");
            /*资格证信息*/
            if (practiceJson != null && practiceJson.length() > 0) {
                certificate.setPracticeCode(JsonUtils.getString(practiceJson, "practiceCode"));
                certificate.setQualificationCode(JsonUtils.getString(practiceJson, "qualificationCode"));
                certificate.setQualificationCertificate(JsonUtils.getString(practiceJson, "qualificationCertificate"));
                certificate.setPracticeCertificate(JsonUtils.getString(practiceJson, "practiceCertificate"));
                certificate.setCerCode(JsonUtils.getString(practiceJson, "cerCode"));
                // cerType falls back to -1 when it cannot be read, which keeps a missing type
                // apart from a real 0.
                certificate.setCerType(JsonUtils.getIntOrDefault(practiceJson, "cerType", -1));
            }
            // updateStatus is read from the top level of the body, not from the doctor section.
            String updateStatus = JsonUtils.getString(jsonObject, "updateStatus");
            map.put("experts", expertList);
            map.put("doctor", doctor);
            map.put("practiceBean", certificate);
            map.put("updateStatus", updateStatus);
            dispatchSuccess(tag, message, map);
        } catch (Exception ex) {
            Logger.error(ex);
            dispatchFailure(tag, "", 2001);
        }
    }
}
