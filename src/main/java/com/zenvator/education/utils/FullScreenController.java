package com.zenvator.education.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.lang.ref.WeakReference;

/**
 * Turns the bound screen to landscape (full screen) and back to portrait.
 */
public class FullScreenController {
    private static FullScreenController instance;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private boolean fullScreen;

    public static synchronized FullScreenController getInstance(Context context) {
        if (instance == null) {
            instance = new FullScreenController();
        }
        return instance;
    }

    public void bind(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** Unbinds the screen: toggling does nothing until it is bound again. */
    public void disable() {
        activityRef = new WeakReference<>(null);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void toggle() {
        setFullScreen(!fullScreen);
    }

    public void exitFullScreen() {
        setFullScreen(false);
    }

    private void setFullScreen(boolean full) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        fullScreen = full;
        activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
