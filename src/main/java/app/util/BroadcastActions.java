package app.util;

/**
 * Broadcast actions the app sends to itself.
 */
public class BroadcastActions {
    /** Sent after the access token was refreshed. */
    public static final String ACTION_TOKEN_REFRESHED = "app.action.TOKEN_REFRESHED";
}
