/* Stand-in for the NetEase UIKit (not served by any registry): what the app adds to a chat screen: the input panel's
 * actions, background, and its checks; passed to the screen as an intent extra. */
package com.netease.nim.uikit.api.model.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {

    public ArrayList<BaseAction> actions;
    public boolean withSticker;
    public String backgroundUri;
    public int backgroundColor;

    /** The attachment of a sticker picked in the input panel. */
    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }

    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
