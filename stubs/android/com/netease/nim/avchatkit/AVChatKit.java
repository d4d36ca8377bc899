/* Stand-in for the NetEase AVChatKit (not served by any registry): starts calls. There is no media engine: a call is the
 * call screen, from the start until it is hung up. */
package com.netease.nim.avchatkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;

public class AVChatKit {

    /** Calls account; callType: AVChatType.getValue(); source: where the call is made (AVChatActivity.FROM_*). */
    public static void outgoingCall(Context context, String account, String displayName, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class)
                .putExtra(AVChatExtras.EXTRA_ACCOUNT, account)
                .putExtra(AVChatExtras.EXTRA_DISPLAY_NAME, displayName)
                .putExtra(AVChatExtras.EXTRA_CALL_TYPE, callType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
