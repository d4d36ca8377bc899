/*
 * Requests the doctor's QR-code share data and passes the raw response string to the caller
 * unparsed.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 获取医生二维码
 */
public class ShareQrCodeTask extends ApiRequest<String> {

    public ShareQrCodeTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/getTwoDimessionShare");
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        // The server's error text is not forwarded; the caller sees only code 2001.
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        dispatchSuccess(tag, indexId, result);
    }
}
