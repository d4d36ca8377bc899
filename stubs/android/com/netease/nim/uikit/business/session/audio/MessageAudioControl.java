/* Stand-in for the NetEase UIKit (not served by any registry): plays voice messages, through the earpiece or the
 * speaker. The stand-in has no voice messages; it keeps the chosen output. */
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;

public class MessageAudioControl {

    private static MessageAudioControl instance;
    private boolean earPhoneMode;

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneMode = enable;
    }
}
