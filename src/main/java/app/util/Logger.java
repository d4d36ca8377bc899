/*
 * Writes log lines through android.util.Log. d, debug and log write at debug level only after
 * setDebug(true), because the flag starts out false. e, error and logError always write the full
 * stack trace under the tag "Logger".
 */
package app.util;

import android.util.Log;

/**
 * Debug log switch: debug lines are written only when enabled, exceptions always.
 */
public class Logger {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(Throwable e) {
        Log.e("Logger", Log.getStackTraceString(e));
    }

    public static void error(Throwable e) {
        e(e);
    }

    public static void logError(Throwable e) {
        e(e);
    }
}
