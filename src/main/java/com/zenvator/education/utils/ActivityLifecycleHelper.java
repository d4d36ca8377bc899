package com.zenvator.education.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The education screens that are open, in the order they were created.
 */
public class ActivityLifecycleHelper {
    private static ActivityLifecycleHelper instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityLifecycleHelper getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleHelper();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
