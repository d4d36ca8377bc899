package com.netease.nim.common.session.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The doctor's advice that closes a consultation (rType as CompleteConsultActivity returns it,
 * the consultation's bizId, the server time of completion).
 */
public class AdviceAttachment extends CustomAttachment {

    private final int rType;
    private final String advice;
    private final String bizId;
    private final String systime;

    public AdviceAttachment(int rType, String advice, String bizId, String systime) {
        super(TYPE_ADVICE);
        this.rType = rType;
        this.advice = advice;
        this.bizId = bizId;
        this.systime = systime;
    }

    /** The advice text, sent as the message's text. */
    public String getContent() {
        return advice;
    }

    @Override
    protected JSONObject packData() throws JSONException {
        return new JSONObject().put("rType", rType).put("advice", advice).put("bizId", bizId).put("systime", systime);
    }
}
