/* Stand-in for the NetEase IM SDK (not served by any registry): the local file of an image or video message. */
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

import java.util.Collections;

public class FileAttachment implements MsgAttachment {

    private final String path;

    public FileAttachment(String path) {
        this.path = path;
    }

    @Override
    public String toJson(boolean send) {
        return new JSONObject(Collections.singletonMap("path", path)).toString();
    }
}
