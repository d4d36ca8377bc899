/* Stand-in for the NetEase UIKit (not served by any registry): the chat settings of the user. */
package com.netease.nim.uikit.business.preference;

public class UserPreferences {

    /** Whether voice plays through the earpiece: the stand-in has no setting for it, so the speaker. */
    public static boolean isEarPhoneModeEnable() {
        return false;
    }
}
