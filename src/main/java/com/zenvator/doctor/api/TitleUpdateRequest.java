/*
 * Changes the current doctor's title: updateTitle sends the stored user id and the given title id.
 * Success reports the "update commit ok" string with no data, and every failure maps to 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.doctor.gyt.R;

public class TitleUpdateRequest extends ApiRequest<Void> {
    public TitleUpdateRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/title/updateTitle");
    }

    public void updateTitle(String titleId) {
        // The doctor id comes from the app config's "userId", not from the caller.
        putString("doctorId", getAppConfig().getUserValue("userId"));
        putString("titleId", titleId);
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
