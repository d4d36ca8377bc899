/*
 * Fetches one of two referral lists, chosen once in the constructor, and parses each object in
 * "list" into a ReferralBooking with status and description. queryByCreateTime adds the createTime
 * filter. Both lists share this parser, so a field added here appears for both. Failures carry
 * code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.ReferralBooking;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReferralListRequest extends ApiRequest<List<ReferralBooking>> {

    public ReferralListRequest(Context context, boolean isRecommended) {
        // With isRecommended true, the request goes to recRefList; with false, it goes to
        // traRefList. The choice is fixed for the life of the request.
        super(context, "ip_port", "api-web/",
                isRecommended ? "v33/doctor/gradeTreat/recRefList" : "v33/doctor/gradeTreat/traRefList");
    }

    public void queryByCreateTime(String createTime) {
        // createTime is sent as given, so the caller controls its format.
        putString("createTime", createTime);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            List<ReferralBooking> adviceList = new ArrayList<>();
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            JSONObject jObj;
            if(null != jArr){
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if(null != jObj){
                        ReferralBooking booking = new ReferralBooking();
                        booking.setRefId(JsonUtils.getString(jObj, "refId"));
                        booking.setCreateTime(JsonUtils.getString(jObj, "createTime"));
                        // curTime copies "createTime", as in PendingListRequest, so both fields
                        // match.
                        booking.setCurTime(JsonUtils.getString(jObj, "createTime"));
                        booking.setPatientName(JsonUtils.getString(jObj, "patientName"));
                        booking.setPatientAvatar(JsonUtils.getString(jObj, "avatar"));
                        booking.setPatientId(JsonUtils.getString(jObj, "patientId"));
                        // status and curDesc are filled only by this list parser among the list
                        // requests here, and come straight from the response strings.
                        booking.setStatus(JsonUtils.getString(jObj, "status"));
                        booking.setCurDesc(JsonUtils.getString(jObj, "curDesc"));
                        // Null entries from the array are skipped.
                        adviceList.add(booking);
                    }
                }
            }

            dispatchSuccess(tag, msg, adviceList);
        } catch (JSONException e){
            Logger.error(e);
            // A JSONException fails with an empty message and code 2001, and nothing parsed is
            // dispatched.
            dispatchFailure(tag, "", 2001);
        }
    }
}
