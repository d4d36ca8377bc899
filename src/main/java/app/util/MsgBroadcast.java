package app.util;

import android.content.Context;

/**
 * Status-bar notifications of the app's messages, keyed by message type (one instance).
 */
public class MsgBroadcast {
    private static final MsgBroadcast instance = new MsgBroadcast();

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
}
