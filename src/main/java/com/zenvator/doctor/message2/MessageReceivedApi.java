/*
 * Acknowledges received messages by posting their msgIds to the messageReceived endpoint;
 * UnsentMessageHandler enqueues it once per batch, and both its callbacks do nothing, so no result
 * reaches any caller.
 */
package com.zenvator.doctor.message2;

import android.content.Context;

import app.http.request.ApiRequest;

import java.util.List;

/**
 * 通知已收到接口
 */
public class MessageReceivedApi extends ApiRequest {

    public MessageReceivedApi(Context context) {
        super(context, "ip_port", "message-controller-web/message/doctor/messageReceived");
    }

    public void setMsgIds(List<String> msgIds) {
        putValue("msgIds", msgIds);
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        // 这里无需处理
    }

    @Override
    protected void onFailure(String tag, String json, String url, String params) {
        // 这里无需处理
    }
}
