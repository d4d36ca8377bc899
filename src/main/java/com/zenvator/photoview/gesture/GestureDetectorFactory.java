/*
 * Chooses a gesture detector by platform API level and attaches the listener before returning it.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
    public static TouchGestureDetector create(Context context, OnGestureListener listener) {
        TouchGestureDetector detector;
        // Below API 5 only one pointer is handled, API 5 to 7 gets multi-pointer tracking, and API
        // 8 and up uses ScaleDragFlingDetector.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            detector = new DragFlingDetector(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            detector = new MultiPointerGestureDetector(context);
        } else {
            detector = new ScaleDragFlingDetector(context);
        }
        detector.setOnGestureListener(listener);
        return detector;
    }
}
