/*
 * Answers connectivity and liveness questions from system services. The network checks share
 * getActiveNetwork, which reads ConnectivityManager's active network. The context and app checks
 * read an Activity's own state or ActivityManager's task and process lists. Aliases such as
 * isNetworkConnected and isContextValid forward unchanged, and isSameList is a plain list
 * comparison kept here.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Network state and context/app state checks.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is still connecting gives false, and so does having no manager or no
        // active network.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only Wi-Fi counts: a connected mobile or other network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** False for no context and for an Activity that is finishing or destroyed. */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Contexts that aren't activities, such as the application or a service, count as alive
        // whenever they aren't null.
        return context != null;
    }

    public static boolean isContextValid(Context context) {
        return isContextAlive(context);
    }

    /** Whether an activity of the given class name is on top of one of this app's tasks. */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks, so other apps never match. className must be
        // fully qualified, because it is compared with ComponentName.getClassName().
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.topActivity != null && className.equals(info.topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process named exactly after the package decides the result. A process
                // such as "pkg:push" doesn't match, and any importance other than FOREGROUND,
                // including visible, gives false.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Same elements in the same order; null counts as empty. */
    public static boolean isSameList(List<?> first, List<?> second) {
        // For example, (null, []) gives true and ([], [x]) gives false.
        if (first == null || first.isEmpty()) {
            return second == null || second.isEmpty();
        }
        // When first isn't empty, a null second gives false, and [a, b] against [b, a] is false
        // because order counts.
        return first.equals(second);
    }
}
