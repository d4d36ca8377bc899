/* Stand-in for the NetEase IM SDK (not served by any registry): how new messages are notified. */
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {

    public boolean ring = true;
    public boolean vibrate = true;
    public int notificationSmallIconId;
    /** The screen a tap on the notification opens. */
    public Class<? extends Activity> notificationEntrance;
}
