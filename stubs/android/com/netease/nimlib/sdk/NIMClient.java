/* Stand-in for the NetEase IM SDK (not served by any registry): there is no IM server, so each service
 * interface X is served by one in-memory object of class XImpl beside it (getService makes it on
 * first use); init starts them afresh and logs in with the given LoginInfo, as the SDK's auto-login.
 * notifyReceived posts the SDK's status-bar notification of a received message. */
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static SDKOptions options;
    private static boolean notificationEnabled = true;
    private static StatusBarNotificationConfig notificationConfig;
    private static Context appContext;

    public static void init(Context context, LoginInfo loginInfo, SDKOptions sdkOptions) {
        synchronized (services) {
            services.clear();
        }
        appContext = context.getApplicationContext();
        options = sdkOptions;
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        synchronized (services) {
            Object impl = services.get(service);
            if (impl == null) {
                try {
                    impl = Class.forName(service.getName() + "Impl").getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("no stand-in for " + service.getName(), e);
                }
                services.put(service, impl);
            }
            return (T) impl;
        }
    }

    public static StatusCode getStatus() {
        return ((AuthServiceImpl) getService(AuthService.class)).getStatus();
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    /** A message received while its chat is not showing: when notifications are on, a notification per
     * session whose tap opens the configured entrance with the message in "com.netease.nim.EXTRA.NOTIFY_CONTENT". */
    public static void notifyReceived(IMMessage message) {
        if (!notificationEnabled || notificationConfig == null || notificationConfig.notificationEntrance == null) {
            return;
        }
        Intent intent = new Intent(appContext, notificationConfig.notificationEntrance)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = message.getSessionId().hashCode();
        UserInfo user = getService(UserService.class).getUserInfo(message.getSessionId());
        NotificationManager manager = appContext.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("nim", "IM", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify("nim", id, new Notification.Builder(appContext, "nim")
                .setSmallIcon(notificationConfig.notificationSmallIconId)
                .setContentTitle(user != null ? user.getName() : message.getSessionId())
                .setContentText(message.getContent())
                .setContentIntent(PendingIntent.getActivity(appContext, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
