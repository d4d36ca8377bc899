/* Stand-in for the NetEase IM SDK (not served by any registry): there is no IM server, so each service
 * interface X is served by one in-memory object of class XImpl beside it (getService makes it on
 * first use); init starts them afresh and logs in with the given LoginInfo, as the SDK's auto-login. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static SDKOptions options;
    private static boolean notificationEnabled = true;
    private static StatusBarNotificationConfig notificationConfig;

    public static void init(Context context, LoginInfo loginInfo, SDKOptions sdkOptions) {
        synchronized (services) {
            services.clear();
        }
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
}
