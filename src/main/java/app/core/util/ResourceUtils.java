package app.core.util;

import android.content.Context;

/**
 * Resource look-ups.
 */
public class ResourceUtils {

    /** The item at index of a string array; an index outside the array, -1 included, throws. */
    public static String getArrayItem(Context context, int arrayRes, int index) {
        return context.getResources().getStringArray(arrayRes)[index];
    }
}
