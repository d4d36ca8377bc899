package app.util;

/**
 * Broadcast actions the app sends to itself.
 */
public class BroadcastActions {
    /** Sent after the access token was refreshed. */
    public static final String ACTION_TOKEN_REFRESHED = "app.action.TOKEN_REFRESHED";
    /** Sent when a push says an article changed (extra "articleId"). */
    public static final String ARTICLE_CHANGE = "app.action.ARTICLE_CHANGE";
    /** Sent by the WeChat pay entry with the result (extra "code": "0" paid, "-1" failed, "-2" cancelled). */
    public static final String ACTION_PAY_RESULT = "app.action.PAY_RESULT";
}
