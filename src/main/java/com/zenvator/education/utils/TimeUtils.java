package com.zenvator.education.utils;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as "mm:ss" (e.g. 83000 → "01:23"). */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
