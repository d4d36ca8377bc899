/*
 * Loads one prescription by id and builds a Prescription with its medicine list. The top-level
 * prescType, 1 to 3, picks the node that holds advice and medicines. Type 1 also carries form,
 * count, daily times and usage for the whole prescription, plus special description, conflict data
 * and limit per medicine; other types carry usage per medicine. The result goes out through
 * dispatchSuccess, and parse errors and failures report 2001.
 */
package com.zenvator.doctor.prescription;

import android.content.Context;

import app.http.util.ConflictChecker;
import app.util.JsonUtils;
import app.util.Logger;
import app.http.request.ApiRequest;

import com.zenvator.doctor.model.Prescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方详情接口
 */
public class PrescriptionDetailApi extends ApiRequest<Prescription> {

    /**
     * Indexed by prescType - 1: 1 chinaNode, 2 middleNode, 3 westNode.
     */
    private static final String[] nodeNames = new String[]{"chinaNode", "middleNode", "westNode"};

    public PrescriptionDetailApi(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/prescription/get");
    }

    public void setPrescriptionId(String prescriptionId) {
        putString("prescriptionId", prescriptionId);
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        try {
            JSONObject object = new JSONObject(json);
            Prescription p = new Prescription();
            p.setPrescId(JsonUtils.getString(object, "prescriptionId"));
            int prescType = JsonUtils.getInt(object, "prescType");
            p.setPrescType(prescType);
            List<Prescription.PrescriptionMedicine> medicineList = new ArrayList<>();
            // object is reused: first the root, then the chosen node, later each medicine entry,
            // so root fields must be read before this line.
            object = JsonUtils.getJSONObject(object, nodeNames[prescType - 1]);
            if (object != null) {
                p.setDoctorAdvice(JsonUtils.getString(object, "doctorAdvice"));
                if (prescType == 1) {
                    p.setMedicineForm(JsonUtils.getInt(object, "medicineForm"));
                    p.setPrescNum(JsonUtils.getInt(object, "prescNum"));
                    p.setDayTimes(JsonUtils.getString(object, "dayTimes"));
                    p.setUsage(JsonUtils.getString(object, "usage"));
                }
                JSONArray list = JsonUtils.getJSONArray(object, "medicineList");
                if (list != null) {
                    for (int i = 0, len = list.length(); i < len; ++i) {
                        // Replaces the node reference with the entry; the node is not read again
                        // once its list has been fetched.
                        object = JsonUtils.getJSONObject(list, i);
                        if (object != null) {
                            Prescription.PrescriptionMedicine m = new Prescription.PrescriptionMedicine();
                            m.setDisplayName(JsonUtils.getString(object, "displayName"));
                            String medicineName = JsonUtils.getString(object, "medicineName");
                            m.setMedicineName(medicineName);
                            m.setMedicineNum((float) JsonUtils.getDouble(object, "medicineNum"));
                            m.setPrice(JsonUtils.getString(object, "price"));
                            m.setMedicineType(JsonUtils.getString(object, "medicineType"));
                            m.setMedicineId(JsonUtils.getString(object, "id"));
                            m.setPackage(JsonUtils.getString(object, "package"));
                            m.setSpecification(JsonUtils.getString(object, "specification"));
                            m.setUnit(JsonUtils.getString(object, "unit"));
                            if (prescType == 1) {
                                m.setSpeciaDesc(JsonUtils.getString(object, "speciaDesc"));
                                m.setConflictsNum(JsonUtils.getInt(object, "conflictsNum"));
                                // Conflicts are worked out locally from the name, alongside the
                                // server's conflictsNum.
                                m.setConflicts(ConflictChecker.checkConflicts(getContext(), medicineName));
                                m.setMedicineLimit((float) JsonUtils.getDouble(object, "prescLimit"));
                            } else {
                                m.setUsage(JsonUtils.getString(object, "usage"));
                            }
                            medicineList.add(m);
                        }
                    }
                }
            }
            // Set even when the node or list is missing, so callers get an empty list rather than
            // none.
            p.setMedicineList(medicineList);
            dispatchSuccess(url, params, p);
        } catch (JSONException e) {
            Logger.e(e);
            // A parse failure reports 2001 with empty params, while onFailure passes the request
            // params.
            dispatchFailure(url, "", 2001);
        }
    }

    @Override
    protected void onFailure(String tag, String json, String url, String params) {
        dispatchFailure(url, params, 2001);
    }
}
