/*
 * Loads a page of second-level leave messages for a patient and stores them locally instead of
 * returning them. loadSecondLevel records patientId and adds lastId as "id" only when it is
 * non-empty. onSuccess2 parses each entry of "list" with MessageManager.parseLeaveMessage and
 * saves or updates it by user and lyId. It then dispatches success with no payload.
 */
package com.zenvator.doctor.api2;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.message3.MessageManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载二次咨询
 */
public class SecondLevelListRequest extends ApiRequest<Void> {

    private String patientId;

    public SecondLevelListRequest(Context context) {
        super(context, "ip_port", "api-web/", "leavemessage/doctor/second-level-list");
    }

    public void loadSecondLevel(String patientId, String lastId) {
        this.patientId = patientId;
        putString("patientId", patientId);
        if (!TextUtils.isEmpty(lastId)) {
            putString("id", lastId);
        }
    }

    @Override
    protected void onFailure(String code, String result, String time, String error) {
        dispatchFailure(time, error, 2001);
    }

    @Override
    protected void onSuccess2(String code, String result, String time, String msg) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("list")) {
                JSONArray list = JsonUtils.getJsonArray(jsonObj, "list");
                if (list != null) {
                    LyBean leaveMsg;
                    MessageManager dataManager = MessageManager.getInstance();
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        jsonObj = JsonUtils.getJsonObject(list, i);
                        if (jsonObj != null) {
                            leaveMsg = dataManager.parseLeaveMessage(jsonObj);
                            // Entries without their own patientId are given the patientId this
                            // request was made for.
                            if (TextUtils.isEmpty(leaveMsg.getPatientId())) {
                                leaveMsg.setPatientId(patientId);
                            }
                            // Rows are keyed by the current userId plus lyId, so loading the same
                            // message again updates its row instead of adding a second one.
                            leaveMsg.saveOrUpdate("userId=? and lyId=?", getAppConfig().getUserValue("userId"), leaveMsg.getLyId());
                        }
                    }
                }
            }
            dispatchSuccess(time, msg, null);
        } catch (Exception e) {
            // An exception partway through leaves the entries already saved in place, while the
            // caller receives failure 2001 with an empty message.
            Logger.error(e);
            dispatchFailure(time, "", 2001);
        }
    }
}
