package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientRelation;

import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载我的特需病历
 */
public class MyRecordListRequest extends ApiRequest<List<PatientRelation>> {

    public MyRecordListRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * Page size is fixed at 20. curPage is sent as given.
     */
    public void loadRecords(int curPage) {
        c_2 page = new c_2();
        c_2 data = new c_2();
        try {
            page.D("pagesize", 20);
            page.D("curpage", curPage);
            data.F("page", page);
        } catch (b_2 e) {
            Logger.error(e);
        }
        putString("servicecode", "ISpecialRecordService_myRecordList");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        dispatchFailure(time, msg, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        try {
            List<PatientRelation> list = new ArrayList<PatientRelation>();

            c_2 jsonObj = new c_2(result);
            a_2 jsonArray = JsonUtils.getJsonArray(jsonObj, "list");
            // A missing "list" yields an empty list, still reported as success.
            if (jsonArray != null) {
                PatientRelation record;
                for (int i = 0; i < jsonArray.k(); i++) {
                    jsonObj = JsonUtils.getJsonObject(jsonArray, i);
                    // Array entries that are not objects are skipped.
                    if (jsonObj != null) {
                        record = new PatientRelation();
                        record.setId(JsonUtils.getString(jsonObj, "id"));
                        record.setRenames(JsonUtils.getString(jsonObj, "renames"));
                        record.setCreateTime(JsonUtils.getString(jsonObj, "createTime"));
                        record.setPatientId(JsonUtils.getString(jsonObj, "patientId"));
                        record.setPatientName(JsonUtils.getString(jsonObj, "patientName"));
                        record.setHeadSculpture(JsonUtils.getString(jsonObj, "headSculpture"));
                        record.setDoctorId(JsonUtils.getString(jsonObj, "doctorId"));
                        record.setRelation(JsonUtils.getString(jsonObj, "relation"));
                        record.setTprovince(JsonUtils.getString(jsonObj, "tprovince"));
                        list.add(record);
                    }
                }
            }

            dispatchSuccess(time, msg, list);
        } catch (Exception e) {
            // Any exception, not only parse errors, becomes 2001 with an empty message.
            Logger.error(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
