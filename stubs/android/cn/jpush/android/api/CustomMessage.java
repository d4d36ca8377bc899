/* Stand-in for the JPush SDK (not served by any registry): a custom (pass-through) message. */
package cn.jpush.android.api;

public class CustomMessage {

    /** The message text. */
    public String message;
    /** The extras as JSON text. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
