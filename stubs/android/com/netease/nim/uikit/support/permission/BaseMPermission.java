/* Stand-in for the NetEase UIKit (not served by any registry): permission checks. */
package com.netease.nim.uikit.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class BaseMPermission {

    /** Logs whether each permission is granted; preRequest: before asking for them. */
    public static void printMPermissionResult(boolean preRequest, Activity activity, String[] permissions) {
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            Log.i("MPermission", (preRequest ? "before request: " : "after request: ") + permission + " granted=" + granted);
        }
    }
}
