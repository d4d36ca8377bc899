/*
 * Sets new names for a patient through the IDoctorPatientService_addRenames service on
 * DoctorClient/Control.do. addRenames wraps patientid and renames in data.model and adds the fixed
 * servicecode and plant. Success dispatches null, and any failure reports 2001.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientRenameTask extends ApiRequest<Void> {

	public PatientRenameTask(Context context) {
		super(context, "ip_port", "DoctorClient/Control.do");
	}
	public void addRenames(String patientid,String renames){
		JSONObject model = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			model.put("patientid", patientid);
			model.put("renames", renames);

			data.put("model", model);
		} catch (JSONException e) {
			// Only logged; servicecode, plant and the data object are still added afterwards.
			Logger.error(e);
		}

		putString("servicecode", "IDoctorPatientService_addRenames");
		putString("plant", "ANDROID");
		putJsonObject("data", data);
	}
	
	@Override
	protected void onSuccess2(String returnCode,
			String returnMessage, String otherDate, String param) {
		dispatchSuccess(otherDate, param, null);
	}

	@Override
	protected void onFailure(String returnCode,
			String returnMessage, String otherDate, String param) {
		dispatchFailure(otherDate, param, 2001);
	}

}
