package com.zenvator.photoview.gesture;

/**
 * 显示图片手势检测监听
 *
 *
 */
public interface OnGestureListener {

    /**
     * 图片缩放事件
     * 
     * @param scaleFactor
     *         缩放系数
     * @param focusX
     *         缩放点X坐标
     * @param focusY
     *         缩放点Y坐标
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 触摸位置移动事件
     * 
     * @param dx
     *         X轴偏移量
     * @param dy
     *         Y轴偏移量
     */
    void onDrag(float dx, float dy);

    /**
     * 触屏手指抬起事件
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
