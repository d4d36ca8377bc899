package com.zenvator.autolayout;

import android.content.Context;
import android.view.View;

/**
 * Scales design sizes to screen sizes. The scale is one: sizes pass through unchanged and views
 * keep the sizes they were inflated with.
 */
public class AutoLayoutUtils {

    public static void layoutView(View view) {
    }

    public static void adapt(View view) {
        layoutView(view);
    }

    public static void scaleView(View view) {
        layoutView(view);
    }

    public static int scaleWidth(Context context, int size) {
        return size;
    }

    public static int scaleHeight(Context context, int size) {
        return size;
    }

    public static float scaleFloat(Context context, float size) {
        return size;
    }
}
