/*
 * Keeps the user's IM notification settings in the "nim_user_preferences" SharedPreferences file,
 * opened through DemoCache's context, so DemoCache.setContext must run first. setStatusConfig
 * saves the status-bar style as a small JSON object, and getStatusConfig rebuilds it field by
 * field. Only ring, vibrate, the small icon id and the entrance class name survive that round
 * trip.
 */
package com.netease.nim.common.config.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.common.DemoCache;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's IM settings, kept in SharedPreferences.
 */
public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_CONFIG = "status_bar_notification_config";

    private static SharedPreferences prefs() {
        return DemoCache.getContext().getSharedPreferences("nim_user_preferences", Context.MODE_PRIVATE);
    }

    /** Whether new messages are notified; on unless turned off. */
    public static boolean getNotificationToggle() {
        return prefs().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /** The saved notification style, or null when none was saved. */
    @SuppressWarnings("unchecked")
    public static StatusBarNotificationConfig getStatusConfig() {
        String text = prefs().getString(KEY_STATUS_CONFIG, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            StatusBarNotificationConfig config = new StatusBarNotificationConfig();
            // getBoolean and getInt throw when their key is missing, so text lacking any of these
            // three fields makes the whole read return null.
            config.ring = json.getBoolean("ring");
            config.vibrate = json.getBoolean("vibrate");
            config.notificationSmallIconId = json.getInt("notificationSmallIconId");
            // optString gives "" when the key was left out, which happens when the config was
            // saved with no entrance.
            String entrance = json.optString("notificationEntrance");
            if (!entrance.isEmpty()) {
                // The class is looked up by its saved name, so a name that no longer resolves
                // throws ClassNotFoundException and the read returns null.
                config.notificationEntrance = (Class<? extends Activity>) Class.forName(entrance);
            }
            return config;
        } catch (JSONException | ClassNotFoundException e) {
            return null;
        }
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject json = new JSONObject();
        try {
            json.put("ring", config.ring);
            json.put("vibrate", config.vibrate);
            json.put("notificationSmallIconId", config.notificationSmallIconId);
            if (config.notificationEntrance != null) {
                json.put("notificationEntrance", config.notificationEntrance.getName());
            }
        } catch (JSONException e) {
            // Turning JSONException into an unchecked exception lets callers skip a try block.
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, but a following getStatusConfig already sees the
        // new value.
        prefs().edit().putString(KEY_STATUS_CONFIG, json.toString()).apply();
    }
}
