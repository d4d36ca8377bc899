/*
 * Holds a sticker's category and item names and writes them as the two string keys
 * CustomAttachParser reads back, tagged TYPE_STICKER.
 */
package com.netease.nim.common.session.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sticker: its category and the item in it.
 */
public class StickerAttachment extends CustomAttachment {

    private final String category;
    private final String item;

    public StickerAttachment(String category, String item) {
        super(TYPE_STICKER);
        this.category = category;
        this.item = item;
    }

    @Override
    protected JSONObject packData() throws JSONException {
        return new JSONObject().put("category", category).put("item", item);
    }
}
