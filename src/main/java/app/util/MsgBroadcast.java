package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Status-bar notifications of the app's messages, keyed by message type (one instance).
 */
public class MsgBroadcast {
    private static final MsgBroadcast instance = new MsgBroadcast();
    private static final String CHANNEL_ID = "messages";

    private Context context;
    private int smallIcon;

    public static MsgBroadcast getInstance() {
        return instance;
    }

    /** Keeps the application context and the small icon the notifications use. */
    public void init(Context context, int smallIcon) {
        this.context = context.getApplicationContext();
        this.smallIcon = smallIcon;
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the notification of a message type (replacing that type's previous one); a tap opens
     * the intent.
     */
    public void sendNotification(int type, String title, String text, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager().notify(type, builder.build());
    }

    /** Clears the notification of a message type. */
    public void cancel(int bizType) {
        manager().cancel(bizType);
    }
}
