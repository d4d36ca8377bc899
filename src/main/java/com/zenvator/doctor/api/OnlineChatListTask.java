/*
 * Fetches the doctor's image-and-text consultation list and hands the raw response string to the
 * caller unparsed; no request parameters are set here, and failures report code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;

/**
 * 获取图文问诊列表
 */
public class OnlineChatListTask extends ApiRequest<String> {

    public OnlineChatListTask(Context context) {
        super(context, "ip_port", "api-web/", "v32/doctor/doctorOnline/doctorOnlineChatList");
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        dispatchSuccess(tag, indexId, result);
    }
}
