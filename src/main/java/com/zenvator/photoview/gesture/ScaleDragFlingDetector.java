/*
 * Adds pinch detection to MultiPointerGestureDetector. Each event goes first to a platform
 * ScaleGestureDetector, whose scale steps are passed on to the listener as a factor and a focus
 * point, and then to the superclass. isScaling reports a pinch in progress so that drag handling
 * can hold back.
 */
package com.zenvator.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 缩放、滑动、抬起手势检测
 */
@TargetApi(8)
public class ScaleDragFlingDetector extends MultiPointerGestureDetector {
    private final ScaleGestureDetector scaleDetector;

    public ScaleDragFlingDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true tells the detector the step was used, so the next factor is
                // measured from this point.
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
