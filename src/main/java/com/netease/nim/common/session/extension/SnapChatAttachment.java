package com.netease.nim.common.session.extension;

import org.json.JSONObject;

/**
 * A burn-after-reading message; it carries nothing the app reads.
 */
public class SnapChatAttachment extends CustomAttachment {

    public SnapChatAttachment() {
        super(TYPE_SNAP_CHAT);
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }
}
