package app.util;

import android.content.Context;

import com.zenvator.library.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Number and text helpers: lenient parsing, number/price/count text, array items, sex text.
 */
public class DeviceUtils {
    private static final AtomicInteger tagCounter = new AtomicInteger();

    /** A short id that tells one request's log lines from another's. */
    public static String generateTag() {
        return "R" + tagCounter.incrementAndGet();
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /** Empty or non-numeric text gives def. */
    public static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseIntOrDefault(String value, int def) {
        return parseInt(value, def);
    }

    public static int toInt(String value) {
        return parseInt(value, 0);
    }

    public static int toInt(String value, int def) {
        return parseInt(value, def);
    }

    public static float parseFloat(String value, float def) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Whole numbers lose their ".0": 3.0 gives "3", 2.5 gives "2.5". */
    public static String formatFloat(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    public static String formatNumber(float value) {
        return formatFloat(value);
    }

    /** A count with its unit, e.g. "3" gives "3次". */
    public static String formatCount(Context context, String count) {
        return context.getString(R.string.yb_param_times, count);
    }

    /** The price put into the given format string, e.g. "%s元". */
    public static String formatPrice(Context context, String price, int formatRes) {
        return context.getString(formatRes, price);
    }

    public static String getPriceText(Context context, Object price, int formatRes) {
        return formatPrice(context, String.valueOf(price), formatRes);
    }

    /** An index outside the array, -1 included, gives "". */
    public static String getArrayItem(Context context, int arrayRes, int index) {
        String[] items = context.getResources().getStringArray(arrayRes);
        return index >= 0 && index < items.length ? items[index] : "";
    }

    public static String getStringArrayItem(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    public static String getArrayText(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    public static String getArrayValue(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    /** The sex code is the index in yb_sex, as StairCompleteDoctorInfoActivity's picker sends it; any other code gives "". */
    public static String getSexText(Context context, String sex) {
        return getArrayItem(context, R.array.yb_sex, parseInt(sex, -1));
    }

    public static String formatSex(Context context, String sex) {
        return getSexText(context, sex);
    }
}
