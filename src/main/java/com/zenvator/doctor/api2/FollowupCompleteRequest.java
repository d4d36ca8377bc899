/*
 * Submits the completion of a follow-up together with any prescriptions written for it. The
 * constructor registers three JSON arrays under the keys in listKeys and keeps references to them,
 * so later addPrescriptions calls append into arrays already attached to the request.
 * completeFollowup adds the "model" object with follow-up id, patient id, suggestion and
 * evaluation. Success dispatches a local confirmation string, and any failure is dispatched as
 * 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成随诊，提交处方
 */
public class FollowupCompleteRequest extends ApiRequest<Void> {

    /**
     * The order matters: prescription type 1 goes to chinaList, type 2 to middleList and type 3 to
     * westList.
     */
    private final static String[] listKeys = {"chinaList", "middleList", "westList"};
    /**
     * Parallel to listKeys: index i holds the array registered under listKeys[i].
     */
    private List<JSONArray> prescriptionLists = new ArrayList<JSONArray>();

    public FollowupCompleteRequest(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/followup/doComplete");
        JSONArray prescriptionList;
        for (String key : listKeys) {
            prescriptionList = new JSONArray();
            prescriptionLists.add(prescriptionList);
            putArray(key, prescriptionList);
        }
    }

    public void completeFollowup(String id, String patientId, String suggestion, int patientEva) {
        JSONObject model = new JSONObject();
        try {
            model.put("id", id);
            model.put("patientId", patientId);
            model.put("suggestion", suggestion);
            model.put("patientEva", patientEva);
        } catch (JSONException e) {
            Logger.error(e);
        }
        putJsonObject("model", model);
    }

    public void addPrescriptions(List<Prescription> prescriptions) {
        // An empty list adds nothing, but the three arrays stay registered on the request from the
        // constructor, empty.
        if (prescriptions.isEmpty()) {
            return;
        }
        try {
            Prescription prescription;
            int prescType;

            List<?> medicineList;
            Prescription.PrescriptionMedicine medicine;

            JSONObject object;
            JSONArray array;
            for (int i = 0; i < prescriptions.size(); i++) {
                prescription = prescriptions.get(i);
                object = new JSONObject();
                //处方医生建议
                object.put("doctorAdvice", prescription.getDoctorAdvice());
                //处方类型
                prescType = prescription.getPrescType();
                object.put("prescType", prescType);
                // Type 1 prescriptions carry form, count, usage and daily times at prescription
                // level; other types carry only advice, type and medicines.
                if (prescType == 1) {
                    object.put("medicineForm", prescription.getMedicineForm());
                    object.put("prescNum", prescription.getPrescNum());
                    object.put("usage", prescription.getUsage());
                    object.put("dayTimes", prescription.getDayTimes());
                }
                array = new JSONArray();

                medicineList = prescription.getMedicineList();
                for (int j = 0; j < medicineList.size(); j++) {
                    // getMedicineList is untyped, so each element is cast; an element of another
                    // type would throw ClassCastException, which the JSONException catch does not
                    // handle.
                    medicine = (Prescription.PrescriptionMedicine) medicineList.get(j);
                    JSONObject medicineObj = new JSONObject();
                    medicineObj.put("medicineName", medicine.getMedicineName());
                    // medicineNum is sent as its string form, while price and the other fields are
                    // put as returned by their getters.
                    medicineObj.put("medicineNum", String.valueOf(medicine.getMedicineNum()));
                    medicineObj.put("price", medicine.getPrice());
                    medicineObj.put("medicineId", medicine.getMedicineId());
                    medicineObj.put("specification", medicine.getSpecification());
                    medicineObj.put("unit", medicine.getUnit());
                    // Type 1 medicines get speciaDesc; other types get package and a per-medicine
                    // usage instead.
                    if (prescType == 1) {
                        medicineObj.put("speciaDesc", medicine.getSpeciaDesc());
                    } else {
                        medicineObj.put("package", medicine.getPackage());
                        medicineObj.put("usage", medicine.getUsage());
                    }
                    array.put(medicineObj);
                }
                object.put("medicineList", array);
                // 处方类型从 1 开始，对应 listKeys 的下标
                prescriptionLists.get(prescType - 1).put(object);
            }
        } catch (JSONException e) {
            // A JSON error ends the loop: prescriptions already appended stay in the arrays and
            // the remaining ones are not added.
            Logger.error(e);
        }
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        dispatchFailure(time, msg, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        dispatchSuccess(time, getString2(R.string.complete_zx_remind), null);
    }
}
