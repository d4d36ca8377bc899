/*
 * Sends department time settings and, on success, reports the fixed "setting saved" string with no
 * payload; every failure maps to code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.doctor.gyt.R;

import java.util.Map;

public class DepartTimeUpdateRequest extends ApiRequest<Void> {

    public DepartTimeUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "depart/doctor/updatedeparttime");
    }

    public void updateDepartTime(Map<String, String> map) {
        // Each map entry is copied into the request unchanged, so the caller chooses the field
        // names and values.
        for (String key : map.keySet()) {
            putString(key, map.get(key));
        }
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        dispatchSuccess(requdata, getString2(R.string.setting_saved), null);
    }
}
