/*
 * Creates and saves a new consultation through the shared control endpoint, where the operation is
 * chosen by the servicecode field. submitConsult nests the patient id, description and follow-up
 * id under model and turns each doctor map into one entry of list, so the body is data: {model,
 * list}. Success carries no payload, only a local save-success string, and every failure is
 * reported with code 2001.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import com.zenvator.doctor.gyt.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 新建并保存会诊
 */
public class ConsultAddTask extends ApiRequest<Void> {

    public ConsultAddTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * 请求保存会诊
     *
     * @param followUpId
     *      随访id
     * @param patientId
     *      患者id
     * @param description
     *      会诊描述
     * @param doctorList
     *      医生列表
     */
    public void submitConsult(String patientId, String description
            , List<Map<String, String>> doctorList, String followUpId) {
        JSONObject dataJo = new JSONObject();
        JSONObject modelJo = new JSONObject();
        JSONObject subJo;
        JSONArray subJa = new JSONArray();
        try {
            modelJo.put("patientId", patientId);
            modelJo.put("description", description);
            // The wire key is spelled followupId, although the parameter is followUpId.
            modelJo.put("followupId", followUpId);

            dataJo.put("model", modelJo);

            Map<String, String> subMap;
            // doctorList must not be null; an empty list sends an empty array. Each map is read
            // for hzPrice, doctorid and doctorName, which are sent as total, id and docName. A
            // missing key gives null from Map.get, and org.json drops a key whose value is null.
            for (int i = 0; i < doctorList.size(); i++) {
                subJo = new JSONObject();
                subMap = doctorList.get(i);
                subJo.put("total", subMap.get("hzPrice"));
                subJo.put("id", subMap.get("doctorid"));
                subJo.put("docName", subMap.get("doctorName"));
                subJa.put(subJo);
            }
            dataJo.put("list", subJa);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IConsulationService_addConsulation");
        putString("plant", "ANDROID");
        putJsonObject("data", dataJo);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        if ("08".equals(code)) {
            dispatchFailure(time, message, 2001);
        } else {
            dispatchFailure(time, message, 2001);
        }
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        // The server message is replaced by the local save-success string; no data is returned.
        dispatchSuccess(time, getString2(R.string.consult_meet_save_success), null);
    }
}
