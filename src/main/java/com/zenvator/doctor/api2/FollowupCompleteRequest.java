package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;

import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 完成随诊，提交处方
 */
public class FollowupCompleteRequest extends ApiRequest<Void> {

    /**
     * Order matters: index i holds prescriptions whose prescType is i + 1, so prescType must be 1,
     * 2 or 3.
     */
    private final static String[] listKeys = {"chinaList", "middleList", "westList"};
    private List<a_2> prescriptionLists = new ArrayList<a_2>();

    public FollowupCompleteRequest(Context context) {
        super(context, "ip_port", "api-web/", "v45/doctor/followup/doComplete");
        // All three arrays are registered now and always sent, even if empty. addPrescriptions
        // appends to these same instances rather than registering new ones.
        a_2 prescriptionList;
        for (String key : listKeys) {
            prescriptionList = new a_2();
            prescriptionLists.add(prescriptionList);
            putArray(key, prescriptionList);
        }
    }

    /**
     * patientEva is sent as a number, while the other fields are strings.
     */
    public void completeFollowup(String id, String patientId, String suggestion, int patientEva) {
        c_2 model = new c_2();
        try {
            model.F("id", id);
            model.F("patientId", patientId);
            model.F("suggestion", suggestion);
            model.D("patientEva", patientEva);
        } catch (b_2 e) {
            Logger.error(e);
        }
        putJsonObject("model", model);
    }

    public void addPrescriptions(List<Prescription> prescriptions) {
        // An empty list leaves all three arrays empty.
        if (prescriptions.isEmpty()) {
            return;
        }
        try {
            Prescription prescription;
            int prescType;

            List<?> medicineList;
            Prescription.PrescriptionMedicine medicine;

            c_2 object;
            a_2 array;
            for (int i = 0; i < prescriptions.size(); i++) {
                prescription = prescriptions.get(i);
                object = new c_2();
                //处方医生建议
                object.F("doctorAdvice", prescription.getDoctorAdvice());
                //处方类型
                prescType = prescription.getPrescType();
                object.D("prescType", prescType);
                // Only type 1 carries form, count, usage and dayTimes at prescription level. Its
                // medicines carry speciaDesc, while other types give each medicine package and
                // usage.
                if (prescType == 1) {
                    object.D("medicineForm", prescription.getMedicineForm());
                    object.D("prescNum", prescription.getPrescNum());
                    object.F("usage", prescription.getUsage());
                    object.F("dayTimes", prescription.getDayTimes());
                }
                array = new a_2();

                medicineList = prescription.getMedicineList();
                for (int j = 0; j < medicineList.size(); j++) {
                    medicine = (Prescription.PrescriptionMedicine) medicineList.get(j);
                    c_2 medicineObj = new c_2();
                    medicineObj.F("medicineName", medicine.getMedicineName());
                    // medicineNum is sent as a string, e.g. 3 becomes "3".
                    medicineObj.F("medicineNum", String.valueOf(medicine.getMedicineNum()));
                    medicineObj.F("price", medicine.getPrice());
                    medicineObj.F("medicineId", medicine.getMedicineId());
                    medicineObj.F("specification", medicine.getSpecification());
                    medicineObj.F("unit", medicine.getUnit());
                    if (prescType == 1) {
                        medicineObj.F("speciaDesc", medicine.getSpeciaDesc());
                    } else {
                        medicineObj.F("package", medicine.getPackage());
                        medicineObj.F("usage", medicine.getUsage());
                    }
                    array.v(medicineObj);
                }
                object.F("medicineList", array);
                // 处方类型从 1 开始，对应 listKeys 的下标
                prescriptionLists.get(prescType - 1).v(object);
            }
        } catch (b_2 e) {
            // An error stops the loop. Prescriptions already appended stay in their arrays.
            Logger.error(e);
        }
    }

    @Override
    protected void onFailure(String code, String result, String time, String msg) {
        dispatchFailure(time, msg, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        // The success toast comes from local resources, not from the server message.
        dispatchSuccess(time, getString2(R.string.complete_zx_remind), null);
    }
}
