/*
 * Fetches one doctor's full profile by id and builds a single DoctorProfile from four parts of the
 * reply: the doctor object, a service object, a consultationtime string and a depart object with a
 * weekly schedule. setDoctorId supplies the only parameter. Each part is optional; a missing part
 * leaves its fields unset and the profile is still dispatched. JSON errors and non-numeric
 * schedule values end in dispatchFailure with code 2001, as do server failures.
 */
package com.zenvator.doctor.api3;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;
import com.zenvator.doctor.model.DoctorProfile;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailTask extends ApiRequest<DoctorProfile> {

	public DoctorDetailTask(Context context) {
		super(context, "ip_port", "api-web/", "v32/doctor/see/doctorDetail");
	}
	
	public void setDoctorId(String doctorId){
		putString("doctorId", doctorId);
	}
	
	/**
	 * Folds an empty value, "0" and "0.0" into "0"; any other text is returned as read. For
	 * example, "0.0" gives "0", while "2.0" stays "2.0".
	 */
	private String getValueOrZero(JSONObject obj, String key) {
		String result = JsonUtils.getString(obj, key);
		if("".equals(result) || "0".equals(result) || "0.0".equals(result)) {
			result = "0";
		}
		return result;
	}
	
	@Override
	protected void onSuccess2(String returnCode, String returnMessage,
			String otherDate, String param) {

        try {
            DoctorProfile result = new DoctorProfile();
            JSONObject root = new JSONObject(returnMessage);
            // If the doctor object is missing, none of its fields are set, but the services,
            // calendar and schedule are still filled and the profile is dispatched.
            JSONObject doctor = JsonUtils.getJsonObject(root, "doctor");
            if(doctor != null){
                result.setName(JsonUtils.getString(doctor, "doctorName"));
                result.setHospitalId(JsonUtils.getString(doctor, "hospitalId"));
                result.setDescription(JsonUtils.getString(doctor, "doctorDescription"));
                result.setAvatar(JsonUtils.getString(doctor, "avatar"));
                result.setId(JsonUtils.getString(doctor, "doctorId"));
                result.setHospitalName(JsonUtils.getString(doctor, "hospitalName"));
                result.setRoomName(JsonUtils.getString(doctor, "secondaryRoomName"));
                result.setTitle(JsonUtils.getString(doctor, "doctorTitle"));
                result.setExports(JsonUtils.getString(doctor, "doctorExports"));
                result.setImid(JsonUtils.getString(doctor, "IMId"));
                
                result.setRelationType(JsonUtils.getString(doctor, "relation"));
                
                // The three praise counts stay as the raw strings from positive, moderate and
                // negative; nothing is parsed as a number here.
                result.setGoodPraise(JsonUtils.getString(doctor, "positive"));
                result.setNormalPraise(JsonUtils.getString(doctor, "moderate"));
                result.setBadPraise(JsonUtils.getString(doctor, "negative"));
            }

            List<DoctorProfile.SingleService> singleServiceList = new ArrayList<>();
            JSONObject service = JsonUtils.getJsonObject(root, "service");
            DoctorProfile.SingleService item;
            // When service is present, exactly four entries are added in the fixed order 1, 2, 3,
            // 6. Each type number is paired with one prefix's Status and Price keys. When service
            // is absent the list stays empty but is still set, so the profile gets an empty list
            // rather than none.
            if(service != null) {
                item = new DoctorProfile.SingleService(1);
                // Statuses pass through getValueOrZero, while prices are stored exactly as read.
                item.setStatus(getValueOrZero(service, "szStatus"));
                item.setPrice(JsonUtils.getString(service, "szPrice"));
                singleServiceList.add(item);
                item = new DoctorProfile.SingleService(2);
                item.setStatus(getValueOrZero(service, "lyStatus"));
                item.setPrice(JsonUtils.getString(service, "lyPrice"));
                singleServiceList.add(item);
                item = new DoctorProfile.SingleService(3);
                item.setStatus(getValueOrZero(service, "mzStatus"));
                item.setPrice(JsonUtils.getString(service, "mzPrice"));
                singleServiceList.add(item);
                item = new DoctorProfile.SingleService(6);
                item.setStatus(getValueOrZero(service, "hzStatus"));
                item.setPrice(JsonUtils.getString(service, "hzPrice"));
                singleServiceList.add(item);
            }
            result.setSingleServiceList(singleServiceList);

            // consultationtime is read from the root, not from the doctor object.
            result.setConsultCalendar(JsonUtils.getString(root, "consultationtime"));

            JSONObject timeobj = JsonUtils.getJsonObject(root, "depart");
            if(timeobj != null) {
                // Index i of time matches week[i], so time[0] is Monday and time[6] is Sunday.
                String[] week = new String[] { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };
                String[] time = new String[7];
                for (int i = 0; i < week.length; i++) {
                    String value = JsonUtils.getString(timeobj, week[i]);
                    // A missing day counts as 0. Each value is an integer bit set: 6 gives "110",
                    // reversed to "011" so index 0 holds the lowest bit (morning), then padded at
                    // the end to three characters with "0" (1 gives "100").
                    value = TextUtils.isEmpty(value) ? "0" : value;
                    // Values must be decimal integers. Other text makes parseInt throw
                    // NumberFormatException, and the request fails below.
                    value = Integer.toBinaryString(Integer.parseInt(value));
                    // For example, "4" becomes binary "100", reversed to "001", which is already
                    // three characters, so only index 2 is set.
                    time[i] = StringUtils.pad(new StringBuilder(value).reverse().toString(), 3, "0");
                }
                // Without a depart object the schedule is never set on the profile.
                result.setDepart(time);
            }
            dispatchSuccess(otherDate, param, result);
            
        } catch (JSONException | NumberFormatException e) {
            Logger.error(e);
            dispatchFailure(otherDate, "", 2001);
        }
	}

	@Override
	protected void onFailure(String returnCode, String returnMessage,
			String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}
}
