/*
 * Handles JPush broadcasts by their action: a new registration id is stored in AppConfig, a custom
 * message is passed to handleMessage, and every other action is only logged. handleMessage reads a
 * JSON object from the message extras and branches on its integer msgType. Type 1 posts a
 * doctor-info sync event on AppEventBus. Type 2 shows a notification that opens the start screen
 * and starts IMService if it is not already running.
 */
package com.zenvator.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.config.AppConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.api.sync.DoctorInfoSync;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.core.AppEventBus;
import com.zenvator.im.service.IMService;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras bundle is logged first, then read again by whichever branch matches the
        // action.
        Bundle bundle = intent.getExtras();
        LogUtils.d("JPush", "JPushReceiver=== onReceive - " + intent.getAction() +
                ", extras: " + bundleToString(bundle));

        // Each branch compares against the action string, so an intent with a null action falls
        // through to the final else and is logged as unhandled.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.d("JPush", "JPushReceiver=== 接收Registration Id : " + regId);
            // The id is kept in AppConfig so it is available after this broadcast has been
            // handled.
            AppConfig.getInstance().setRegistrationId(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.d("JPush", "JPushReceiver=== 接收到推送下来的自定义消息" +
                    "EXTRA_MESSAGE: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            LogUtils.d("JPush", "JPushReceiver=== 接收到推送下来的自定义消息" +
                    "EXTRA_EXTRA: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            LogUtils.d("JPush", "JPushReceiver=== 接收到推送下来的自定义消息" +
                    "EXTRA_ALERT: " + bundle.getString(JPushInterface.EXTRA_ALERT));

            // Only this action is processed further; the notification actions below just log what
            // arrived.
            handleMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.d("JPush", "JPushReceiver=== 接收到推送下来的通知");
            LogUtils.d("JPush", "JPushReceiver=== 接收到推送下来的通知的ID: " +
                    bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.d("JPush", "JPushReceiver=== 用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.d("JPush", "JPushReceiver=== 用户收到到RICH PUSH CALLBACK: "
                    + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The connection flag is read from the intent rather than from the bundle, and
            // defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.i("JPush", "JPushReceiver===" +
                    intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtils.d("JPush", "JPushReceiver=== Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id is read as an int and the connection flag as a boolean. Every other
        // key goes through getString, so a value that is not a String prints as null.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void handleMessage(Context context, Bundle bundle) {
        // While push is stopped for the application, custom messages are dropped without parsing.
        if (JPushInterface.isPushStopped(context.getApplicationContext())) {
            return;
        }

        try {
            // A missing EXTRA_EXTRA becomes "{}". That parses to an empty object, so msgType falls
            // back to -1 and matches no case.
            JSONObject extraJson = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
            // When the message has no text, a localized new-notice string is used as the
            // notification body.
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE, context.getString(R.string.yb_new_notice));
            String tipsId = JsonUtils.getString(extraJson, "id");
            int msgType = JsonUtils.getInt(extraJson, "msgType", -1);
            JsonUtils.getString(extraJson, "sound");
            switch (msgType) {
                case 1:
                    // The sync event is posted only when the payload carries a non-empty id; type
                    // 1 without an id does nothing.
                    if (!TextUtils.isEmpty(tipsId)) {
                        DoctorInfoSync doctorInfoSync = new DoctorInfoSync(context);
                        AppEventBus.getInstance().post(doctorInfoSync);
                    }
                    break;
                case 2:
                    // This is a launcher-style MAIN intent aimed at YibaoStartActivity. NEW_TASK
                    // is needed to start an activity from a context that is not an Activity, such
                    // as this receiver's.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClass(context, YibaoStartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    NotificationHelper helper = NotificationHelper.getInstance();
                    // Every type 2 message passes notification id 0 to the helper.
                    helper.show(0, context.getString(R.string.notification_title), message, intent);
                    //判断IMService是否运行，没有运行，则启动IMService
                    if (!NetworkUtils.isServiceRunning(context, IMService.class.getName())) {
                        LogUtils.w("JPush", "xyz==JPushReceiver===, start SipService");
                        context.startService(new Intent(context, IMService.class));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A malformed extras string ends handling here; neither case runs.
            LogUtils.printStackTrace(e);
        }
    }
}
