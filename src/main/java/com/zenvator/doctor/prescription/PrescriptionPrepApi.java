/*
 * Builds a preview request for prescriptions: the body holds a model object with the prescription
 * and patient ids and a chinaList array that addPrescription fills. Callers set the ids and add
 * prescriptions before sending. The response reaches the callback as the raw JSON string, and
 * failures report 2001.
 */
package com.zenvator.doctor.prescription;

import android.content.Context;

import app.util.Logger;
import app.http.request.ApiRequest;

import com.zenvator.doctor.model.Prescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionPrepApi extends ApiRequest<String> {

    /**
     * Holds the one array registered as chinaList, at index 0; addPrescription picks
     * groups.get(prescType - 1), so prescType 1 lands there.
     */
    private List<JSONArray> groups = new ArrayList<>();

    public PrescriptionPrepApi(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/prep/view");
        JSONArray china = new JSONArray();
        groups.add(china);
        putArray("chinaList", china);
    }

    public void setPrescIdAndPatient(String prescId, String patientId) {
        JSONObject model = new JSONObject();
        try {
            model.put("id", prescId);
            model.put("patientId", patientId);
        } catch (JSONException e) {
            Logger.e(e);
        }
        // If a put throws, the error is logged and the model is still put with the fields set so
        // far.
        putJsonObject("model", model);
    }

    public void addPrescription(Prescription p) {
        try {
            JSONObject object = new JSONObject();
            object.put("doctorAdvice", p.getDoctorAdvice());
            int prescType = p.getPrescType();
            object.put("prescType", prescType);
            object.put("medicineForm", p.getMedicineForm());
            object.put("prescNum", p.getPrescNum());
            object.put("dayTimes", p.getDayTimes());
            object.put("usage", p.getUsage());
            JSONArray array = new JSONArray();
            // Every medicine becomes one node; getMedicineList must not be null.
            for (int i = 0; i < p.getMedicineList().size(); ++i) {
                Prescription.PrescriptionMedicine m = p.getMedicineList().get(i);
                JSONObject node = new JSONObject();
                node.put("medicineName", m.getMedicineName());
                // The quantity is sent as text, e.g. 2.5F becomes "2.5".
                node.put("medicineNum", String.valueOf(m.getMedicineNum()));
                node.put("usage", m.getUsage());
                node.put("speciaDesc", m.getSpeciaDesc());
                node.put("price", m.getPrice());
                node.put("medicineId", m.getMedicineId());
                node.put("package", m.getPackage());
                node.put("specification", m.getSpecification());
                node.put("unit", m.getUnit());
                array.put(node);
            }
            object.put("medicineList", array);
            // Nothing is appended if any put above throws, since the exception skips this line.
            groups.get(prescType - 1).put(object);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        // No parsing: the body is handed on as it came.
        dispatchSuccess(url, params, json);
    }

    @Override
    protected void onFailure(String tag, String json, String url, String params) {
        dispatchFailure(url, params, 2001);
    }
}
