/*
 * Fetches the approval entries for one health record of one patient from the v34 approval list
 * endpoint and turns them into ApprovalInfo objects. putApprovalParams sets the three query
 * values, onSuccess2 parses the approvalList array, and onFailure maps the server's custom id to a
 * dispatch code.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.ApprovalInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApprovalListTask extends ApiRequest<List<ApprovalInfo>> {

    public ApprovalListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/doctor/healthInfo/approvaList");
    }


    public void putApprovalParams(String recordId, String patienId, String approvaId) {
        putString("healthRecordId", recordId);
        putString("patientId", patienId);
        putString("approvaId", approvaId);
    }

    @Override
    protected void onFailure(String customId, String serviceCode, String requestId, String error) {
        // Custom id IBA060 is dispatched with code 2010 and any other with 2001; the literal comes
        // first, so a null customId takes the else branch.
        if ("IBA060".equals(customId)) {
            dispatchFailure(requestId, error, 2010);
        } else {
            dispatchFailure(requestId, error, 2001);
        }
    }

    @Override
    protected void onSuccess2(String customId, String result, String requestId, String message) {
        try {
            List<ApprovalInfo> approvalInfoList  =new ArrayList<>();
            JSONObject object = new JSONObject(result);
            // An empty result object skips parsing and still dispatches success with an empty
            // list, as does a missing approvalList array.
            if (object.length() > 0) {
                JSONArray array = JsonUtils.getArray(object, "approvalList");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getObject(array, i);
                        // Null entries are skipped, so the list can be shorter than the array.
                        if (obj != null) {
                            ApprovalInfo info = new ApprovalInfo();
                            info.setApprovaContent(JsonUtils.getString(obj, "approvaContent"));
                            info.setApprovaId(JsonUtils.getString(obj, "approvaId"));
                            info.setDoctorName(JsonUtils.getString(obj, "doctorName"));
                            info.setDoctorId(JsonUtils.getString(obj, "doctorId"));
                            approvalInfoList.add(info);
                        }
                    }
                }
            }
            dispatchSuccess(requestId, message, approvalInfoList);
        } catch (Exception e) {
            Logger.e(e);
            dispatchFailure(requestId, "", 2001);
        }
    }
}
