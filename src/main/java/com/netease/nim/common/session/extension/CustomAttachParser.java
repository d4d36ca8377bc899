/*
 * Reverses CustomAttachment.toJson by reading the outer type number, taking the inner data object,
 * and building the matching attachment from the same keys each class's packData writes. A missing
 * data object is replaced by an empty one, so every field then falls back to optInt's 0 or
 * optString's empty string instead of failing.
 */
package com.netease.nim.common.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON of a custom message back into its attachment (see CustomAttachment); null for
 * an unknown type or bad JSON.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            // A missing or non-numeric type gives 0, which matches no case and ends in default.
            switch (object.optInt("type")) {
                case CustomAttachment.TYPE_GUESS:
                    // The value is the enum ordinal GuessAttachment wrote; an ordinal outside 0 to
                    // 2, such as 3, throws ArrayIndexOutOfBoundsException, which the catch below
                    // turns into null.
                    return new GuessAttachment(GuessAttachment.Guess.values()[data.optInt("value")]);
                case CustomAttachment.TYPE_SNAP_CHAT:
                    return new SnapChatAttachment();
                case CustomAttachment.TYPE_STICKER:
                    return new StickerAttachment(data.optString("category"), data.optString("item"));
                case CustomAttachment.TYPE_CARD:
                    return new CardAttachment(data.optString("uid"), data.optString("utype"), data.optString("name"),
                            data.optString("title"), data.optString("troom"), data.optString("hospital"),
                            data.optString("goodAt"), data.optString("avator"), data.optString("orgId"));
                case CustomAttachment.TYPE_ADVICE:
                    return new AdviceAttachment(data.optInt("rType"), data.optString("advice"), data.optString("bizId"),
                            data.optString("systime"));
                default:
                    return null;
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // Both malformed JSON and out-of-range guess ordinals end here.
            return null;
        }
    }
}
