/* Stand-in for the NetEase AVChatKit (not served by any registry): the extras of call intents. */
package com.netease.nim.avchatkit.constant;

public class AVChatExtras {

    /** Set when the call screen is opened from the incoming-call notification. */
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    /** The other side of the call. */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    /** AVChatType value. */
    public static final String EXTRA_CALL_TYPE = "call_type";
}
