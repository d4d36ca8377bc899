/*
 * Submits a change of practice location: updatePractice sends the stored user id together with the
 * area ids of the province, city, hospital and room. Success reports the "update commit ok" string
 * with no data, and every failure maps to 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.model.AreaInfo;
import app.http.request.ApiRequest;

import com.zenvator.doctor.gyt.R;

public class PracticeUpdateRequest extends ApiRequest<Void> {
    public PracticeUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/practice/updatePractice");
    }

    public void updatePractice(AreaInfo province, AreaInfo city, AreaInfo hospital, AreaInfo room) {
        // doctorId comes from the stored "userId" value, not from an argument; all four AreaInfo
        // arguments must be non-null because getAreaId is called on each.
        putString("doctorId", getAppConfig().getUserValue("userId"));
        putString("province", province.getAreaId());
        putString("city", city.getAreaId());
        putString("hospitalId", hospital.getAreaId());
        putString("roomId", room.getAreaId());
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        dispatchSuccess(requdata, getString2(R.string.update_commit_ok), null);
    }
}
