/*
 * Turns a single-pointer touch stream into drag and fling callbacks. A down event records the
 * start point and opens a VelocityTracker. Moves are reported as deltas to the listener once the
 * finger has travelled past the touch slop. The up event gives the tracker a last sample and
 * reports a fling if it is fast enough. lastX/lastY are package-visible and getActiveX/getActiveY
 * can be overridden, so a multi-pointer subclass can choose which pointer is tracked.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 滑动手势检测类
 *
 */
public class DragFlingDetector implements TouchGestureDetector {
    /** 手指抬起来的最小速度 */
    final float minFlingVelocity;
    /** 滑动控制阈值 */
    final float touchSlop;
    protected OnGestureListener listener;
    /** 是否开始滑动 */
    private boolean isDragging;
    /** 上次手指位置 */
    float lastX;
    float lastY;
    private VelocityTracker velocityTracker;

    public DragFlingDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cases are matched against the unmasked action, so secondary pointer actions match none
        // of them and only reach the final return.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
                // lastX/lastY stay at the down point until dragging starts, so the first onDrag
                // carries the whole distance moved since the touch began.
                lastX = getActiveX(event);
                lastY = getActiveY(event);
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 移动
                float x = getActiveX(event);
                float y = getActiveY(event);
                float dx = x - lastX, dy = y - lastY;
                // 判断是否移动了一定的距离
                if (!isDragging) {
                    // Checked against the total distance from the down point: with a slop of 8, dx
                    // = 6 and dy = 6 give about 8.49, which starts the drag; once set it stays
                    // true until the next down event.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                // 如果是滑动状态
                if (isDragging) {
                    // 执行滑动
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Samples taken before the slop is crossed are not given to the tracker.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }
            // Cancel only releases the tracker; isDragging keeps its value until the next down
            // event resets it.
            case MotionEvent.ACTION_CANCEL:
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP: {
                // 抬起
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(event);
                        lastY = getActiveY(event);

                        // 追加移动数据
                        velocityTracker.addMovement(event);
                        // 按1s内移动的像素数，计算X轴、Y轴的移动速度
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // 速度大于一定值才触发
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
                // Released on each up event, whether or not a drag happened.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Every event is reported as consumed.
        return true;
    }
}
