/*
 * Fetches the full detail of one referral, whose id is set by setRefId, and copies every field of
 * the response's "ref" object into a single ReferralBooking. The fields include the originating,
 * receiving and treating organizations and doctors, patient identity, booking type and time,
 * suggestions and room names. The parsed booking is dispatched as success, and a server error or
 * malformed JSON dispatches failure code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.ReferralBooking;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDetailRequest extends ApiRequest<ReferralBooking> {

    public ReferralDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/refDetail");
    }

    public void setRefId(String refId) {
        // The refId is the only request parameter, so the caller must set it before sending.
        putString("refId", refId);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            // The booking is created before "ref" is looked up, so a response without a "ref"
            // object still succeeds, with a ReferralBooking whose fields are all unset.
            ReferralBooking booking = new ReferralBooking();
            JSONObject jObj = JsonUtils.getJsonObject(root, "ref");
            if(null != jObj){
                booking.setRecOrgId(JsonUtils.getString(jObj, "recOrgId"));
                booking.setRecOrgLogo(JsonUtils.getString(jObj, "recOrgLogo"));
                booking.setTubDoctorId(JsonUtils.getString(jObj, "tubDoctorId"));
                booking.setMsgDesc(JsonUtils.getString(jObj, "msgDesc"));
                booking.setRecOrgShortName(JsonUtils.getString(jObj, "recOrgShortName"));
                booking.setAttDoctorName(JsonUtils.getString(jObj, "attDoctorName"));
                // Unlike the list requests, curTime comes from its own "curTime" key here and not
                // from "createTime".
                booking.setCurTime(JsonUtils.getString(jObj, "curTime"));
                booking.setRefId(JsonUtils.getString(jObj, "refId"));
                booking.setIntBookTypeValue(JsonUtils.getString(jObj, "intBookTypeValue"));
                booking.setRefDoctorId(JsonUtils.getString(jObj, "refDoctorId"));
                booking.setPatientCard(JsonUtils.getString(jObj, "patientCard"));
                // patientId is set again further down from the same key, so the second write
                // leaves the same value.
                booking.setPatientId(JsonUtils.getString(jObj, "patientId"));
                booking.setRecSuggest(JsonUtils.getString(jObj, "recSuggest"));
                // The recBookType and intBookType fields each arrive as a key and value pair and
                // are stored separately.
                booking.setRecBookTypeKey(JsonUtils.getString(jObj, "recBookTypeKey"));
                booking.setBookTime(JsonUtils.getString(jObj, "bookTime"));
                booking.setPlatId(JsonUtils.getString(jObj, "platId"));
                booking.setMsgCode(JsonUtils.getString(jObj, "msgCode"));
                booking.setRefDoctorName(JsonUtils.getString(jObj, "refDoctorName"));
                booking.setMedCode(JsonUtils.getString(jObj, "medCode"));
                booking.setRecRoomName(JsonUtils.getString(jObj, "recRoomName"));
                booking.setRefExplain(JsonUtils.getString(jObj, "refExplain"));
                booking.setRecBookTypeValue(JsonUtils.getString(jObj, "recBookTypeValue"));
                booking.setTubDoctorName(JsonUtils.getString(jObj, "tubDoctorName"));
                booking.setRecDoctorName(JsonUtils.getString(jObj, "recDoctorName"));
                booking.setIdentityCard(JsonUtils.getString(jObj, "identityCard"));
                booking.setRecDoctorId(JsonUtils.getString(jObj, "recDoctorId"));
                booking.setSugRoomName(JsonUtils.getString(jObj, "sugRoomName"));
                booking.setTraOrgId(JsonUtils.getString(jObj, "traOrgId"));
                booking.setCurDesc(JsonUtils.getString(jObj, "curDesc"));
                booking.setIntBookTypeKey(JsonUtils.getString(jObj, "intBookTypeKey"));
                booking.setTraOrgShortName(JsonUtils.getString(jObj, "traOrgShortName"));
                // isHour is kept as the raw string from the response, with no conversion to a
                // boolean.
                booking.setIsHour(JsonUtils.getString(jObj, "isHour"));
                booking.setAttDoctorId(JsonUtils.getString(jObj, "attDoctorId"));
                booking.setPatientName(JsonUtils.getString(jObj, "patientName"));
                booking.setPatientId(JsonUtils.getString(jObj, "patientId"));
                // The response key "avatar" fills the patient avatar, as in the list requests.
                booking.setPatientAvatar(JsonUtils.getString(jObj, "avatar"));
                // The key "roomId" fills the receiving room id, pairing with recRoomName above.
                booking.setRecRoomId(JsonUtils.getString(jObj, "roomId"));
            }

            // The server's msg goes with the booking to the success listener.
            dispatchSuccess(tag, msg, booking);
        } catch (JSONException e) {
            // A JSONException thrown anywhere in the try drops the whole booking, so no partly filled result
            // is dispatched.
            Logger.error(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
