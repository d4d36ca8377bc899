package com.netease.nim.common;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.zenvator.base.BaseApplication;

/**
 * The IM module's process-wide state: the application context and the logged-in IM account.
 */
public class DemoCache {

    private static Context context;
    private static String account;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String imAccount) {
        account = imAccount;
    }

    /** The logged-in IM account, or null. */
    public static String getAccount() {
        return account;
    }

    /** The default notification style: the app's notification icon, a tap opens its main screen. */
    public static StatusBarNotificationConfig getNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationSmallIconId = BaseApplication.getInstance().getNotificationIconRes();
        config.notificationEntrance = BaseApplication.getInstance().getMainClass();
        return config;
    }
}
