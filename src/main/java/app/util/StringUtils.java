package app.util;

/**
 * Text helpers.
 */
public class StringUtils {

    /** Puts pad before text until it is len characters long, e.g. ("7", 2, "0") gives "07". */
    public static String leftPad(String text, int len, String pad) {
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < len) {
            builder.insert(0, pad);
        }
        return builder.toString();
    }

    /** Puts pad after text until it is len characters long, e.g. ("1", 3, "0") gives "100". */
    public static String pad(String text, int len, String pad) {
        StringBuilder builder = new StringBuilder(text);
        while (builder.length() < len) {
            builder.append(pad);
        }
        return builder.toString();
    }
}
