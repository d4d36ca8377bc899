package com.zenvator.doctor.prescription;

import android.content.Context;

import app.util.Logger;
import app.http.request.ApiRequest;

import com.zenvator.doctor.model.Prescription;

import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionPrepApi extends ApiRequest<String> {

    /**
     * Holds one list, the one sent as chinaList. addPrescription picks a list by prescType - 1, so
     * only prescType 1 has a target.
     */
    private List<a_2> groups = new ArrayList<>();

    public PrescriptionPrepApi(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/prep/view");
        a_2 china = new a_2();
        groups.add(china);
        // addPrescription later fills this same list object.
        putArray("chinaList", china);
    }

    public void setPrescIdAndPatient(String prescId, String patientId) {
        c_2 model = new c_2();
        try {
            model.F("id", prescId);
            model.F("patientId", patientId);
        } catch (b_2 e) {
            Logger.e(e);
        }
        // The model is added even if setting one of its fields failed.
        putJsonObject("model", model);
    }

    public void addPrescription(Prescription p) {
        try {
            c_2 object = new c_2();
            object.F("doctorAdvice", p.getDoctorAdvice());
            int prescType = p.getPrescType();
            // Every field is written whatever the type. Fields a type does not use go out as they
            // stand in the model.
            object.D("prescType", prescType);
            object.D("medicineForm", p.getMedicineForm());
            object.D("prescNum", p.getPrescNum());
            object.F("dayTimes", p.getDayTimes());
            object.F("usage", p.getUsage());
            a_2 array = new a_2();
            for (int i = 0; i < p.getMedicineList().size(); ++i) {
                Prescription.PrescriptionMedicine m = p.getMedicineList().get(i);
                c_2 node = new c_2();
                node.F("medicineName", m.getMedicineName());
                // The quantity is sent as text, so 2.5 becomes "2.5" and 3 becomes "3.0".
                node.F("medicineNum", String.valueOf(m.getMedicineNum()));
                node.F("usage", m.getUsage());
                node.F("speciaDesc", m.getSpeciaDesc());
                node.F("price", m.getPrice());
                node.F("medicineId", m.getMedicineId());
                node.F("package", m.getPackage());
                node.F("specification", m.getSpecification());
                node.F("unit", m.getUnit());
                array.v(node);
            }
            object.F("medicineList", array);
            // The entry is appended only after it is fully built, so a failure above adds nothing.
            groups.get(prescType - 1).v(object);
        } catch (b_2 e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        // The raw response is passed on unparsed.
        dispatchSuccess(url, params, json);
    }

    @Override
    protected void onFailure(String tag, String json, String url, String params) {
        dispatchFailure(url, params, 2001);
    }
}
