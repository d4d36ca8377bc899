package com.netease.nim.common.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's custom message attachments. On the wire an attachment is
 * {"type": n, "data": {...}}; CustomAttachParser reads it back by its type.
 */
public abstract class CustomAttachment implements MsgAttachment {

    static final int TYPE_GUESS = 1;
    static final int TYPE_SNAP_CHAT = 2;
    static final int TYPE_STICKER = 3;
    static final int TYPE_CARD = 4;
    static final int TYPE_ADVICE = 5;

    private final int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /** The attachment's own fields. */
    protected abstract JSONObject packData() throws JSONException;

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("type", type).put("data", packData()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
