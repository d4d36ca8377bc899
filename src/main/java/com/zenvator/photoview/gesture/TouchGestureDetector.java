/*
 * Common contract for the gesture detectors: they take touch events, report drag and scale state,
 * and deliver results to the OnGestureListener set on them.
 */
package com.zenvator.photoview.gesture;

import android.view.MotionEvent;

public interface TouchGestureDetector {
    /**
     * 是否开始滑动
     */
    boolean isDragging();

    /**
     * 是否开始缩放
     */
    boolean isScaling();

    /**
     * 触摸事件处理
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * 设置监听器
     */
    void setOnGestureListener(OnGestureListener listener);
}
