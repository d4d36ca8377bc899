/*
 * Searches medicines by keyword and returns them as PrescriptionMedicine objects. setSearchParams
 * must run before sending: it stores medicineType, which onSuccess2 later uses to pick the
 * response array, and it puts the query parameters. Each array entry is mapped field by field, and
 * type 1 entries also get a conflict check. Parse errors and request failures both report code
 * 2001.
 */
package com.zenvator.doctor.prescription;

import android.content.Context;
import android.text.TextUtils;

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
 * 药品搜索接口
 */

public class MedicineSearchApi extends ApiRequest<List<Prescription.PrescriptionMedicine>> {

    /**
     * Indexed by medicineType - 1: 1 reads chinaList, 2 middleList, 3 westList.
     */
    private static final String[] listKeys = {"chinaList", "middleList", "westList"};
    private int medicineType;

    public MedicineSearchApi(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/search/medicine");
    }

    public void setSearchParams(String word, String deptId, int medicineType) {
        this.medicineType = medicineType;
        putString("keyWords", word);
        // orgId is only sent when deptId is non-empty.
        if (!TextUtils.isEmpty(deptId)) {
            putString("orgId", deptId);
        }
        putInt("medicineType", medicineType);
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        try {
            JSONObject object = new JSONObject(json);
            List<Prescription.PrescriptionMedicine> list = new ArrayList<>();
            JSONArray array = JsonUtils.getJSONArray(object, listKeys[medicineType - 1]);
            if (array != null) {
                for (int i = 0, len = array.length(); i < len; ++i) {
                    JSONObject sub = JsonUtils.getJSONObject(array, i);
                    if (sub != null) {
                        Prescription.PrescriptionMedicine m = new Prescription.PrescriptionMedicine();
                        m.setMedicineId(JsonUtils.getString(sub, "id"));
                        m.setDisplayName(JsonUtils.getString(sub, "displayName"));
                        String medicineName = JsonUtils.getString(sub, "medicineName");
                        m.setMedicineName(medicineName);
                        m.setMedicineType(JsonUtils.getString(sub, "medicineType"));
                        m.setMedicineSort(JsonUtils.getString(sub, "medicineSort"));
                        m.setOtcType(JsonUtils.getString(sub, "otcType"));
                        m.setSpecification(JsonUtils.getString(sub, "specification"));
                        m.setPackage(JsonUtils.getString(sub, "packageName"));
                        m.setDosage(JsonUtils.getString(sub, "dosage"));
                        m.setPrice(JsonUtils.getString(sub, "price"));
                        m.setUsage(JsonUtils.getString(sub, "usage"));
                        m.setMedicineLimit((float) JsonUtils.getDouble(sub, "prescLimit"));
                        // Only the string "1" marks a medicine as poison.
                        m.setPosison(JsonUtils.getString(sub, "isPoison").equals("1"));
                        m.setUnit(JsonUtils.getString(sub, "unit"));
                        // Type 1 results start at quantity 0 and get conflicts from
                        // ConflictChecker for the medicine name; other types start at 1. Example:
                        // medicineType 3 gives medicineNum 1.0 and no conflict check.
                        m.setMedicineNum(medicineType == 1 ? 0.0F : 1.0F);
                        if (medicineType == 1) {
                            m.setConflicts(ConflictChecker.checkConflicts(getContext(), medicineName));
                        }
                        list.add(m);
                    }
                }
            }
            dispatchSuccess(url, params, list);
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
