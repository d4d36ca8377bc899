/*
 * Loads the pending referral bookings for the current doctor, with no request parameters, and maps
 * each object in "list" to a ReferralBooking. Each booking carries an id, type key and value,
 * time, and patient name, avatar and id. Server failures and JSON errors both end in
 * dispatchFailure with code 2001, and a missing list is reported as an empty success.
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

public class PendingListRequest extends ApiRequest<List<ReferralBooking>> {

    public PendingListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/pendingList");
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            // This list is built fresh for each response, so results from earlier calls are never
            // mixed in.
            List<ReferralBooking> adviceList = new ArrayList<>();
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            JSONObject jObj;
            if(null != jArr){
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if (null != jObj) {
                        ReferralBooking booking = new ReferralBooking();
                        booking.setRefId(JsonUtils.getString(jObj, "refId"));
                        booking.setCreateTime(JsonUtils.getString(jObj, "createTime"));
                        // curTime is also filled from "createTime", so the two fields hold the
                        // same value for every pending entry.
                        booking.setCurTime(JsonUtils.getString(jObj, "createTime"));
                        booking.setIntBookTypeKey(JsonUtils.getString(jObj, "intBookTypeKey"));
                        booking.setIntBookTypeValue(JsonUtils.getString(jObj, "intBookTypeValue"));
                        booking.setPatientName(JsonUtils.getString(jObj, "patientName"));
                        // The JSON key "avatar" becomes the booking's patient avatar.
                        booking.setPatientAvatar(JsonUtils.getString(jObj, "avatar"));
                        booking.setPatientId(JsonUtils.getString(jObj, "patientId"));
                        // Only non-null entries are added, so nulls in the array shorten the
                        // result.
                        adviceList.add(booking);
                    }
                }
            }

            dispatchSuccess(tag, msg, adviceList);
        } catch (JSONException e) {
            Logger.error(e);
            // Malformed JSON fails the request with an empty message and code 2001.
            dispatchFailure(tag, "", 2001);
        }
    }
}
