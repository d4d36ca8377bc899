/*
 * Shows a photo under a square frame and lets gestures move and scale it. The image matrix is the
 * one shared state: fit sets it when the drawable or size changes, onScale and onDrag alter it and
 * then keepCovered shifts it back, and getCutBitmap replays it to draw the framed part into a new
 * bitmap. onSizeChanged must set the frame before fit can do anything.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvator.photoview.gesture.GestureDetectorFactory;
import com.zenvator.photoview.gesture.OnGestureListener;
import com.zenvator.photoview.gesture.TouchGestureDetector;

/**
 * 裁剪图片：图片可缩放、拖动，始终盖住居中的正方形裁剪框；getCutBitmap 取框内部分
 */
public class CropZoomableImageView extends ImageView implements OnGestureListener {
    /**
     * Turns raw touches into onScale, onDrag and onFling calls on this view.
     */
    private final TouchGestureDetector detector;
    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public CropZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        detector = GestureDetectorFactory.create(context, this);
        // Translucent black that dims everything outside the frame.
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts at the fitted scale and position.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h);
        // The largest centred square: a 1080×1920 view gives side 1080 and frame (0, 420, 1080,
        // 1500).
        cropRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fit();
    }

    /** The smallest scale at which the photo covers the frame, centred on it. */
    private void fit() {
        Drawable drawable = getDrawable();
        // The ImageView constructor can call setImageDrawable before this class's fields are set,
        // when cropRect is still null; an empty frame means the size is not known yet.
        if (drawable == null || cropRect == null || cropRect.isEmpty()) {
            return;
        }
        int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        // The larger ratio makes both sides cover the frame: a 2000×1000 photo and a 1080 frame
        // give max(0.54, 1.08) = 1.08, so 2160×1080.
        float scale = Math.max(cropRect.width() / width, cropRect.height() / height);
        matrix.setScale(scale, scale);
        // Centres the scaled photo on the frame: with the numbers above, x = 540 − 1080 = −540 and
        // y = 960 − 540 = 420.
        matrix.postTranslate(cropRect.centerX() - width * scale / 2, cropRect.centerY() - height * scale / 2);
        setImageMatrix(matrix);
    }

    /**
     * Maps the drawable's own bounds through the matrix, giving where the photo now lies in view
     * coordinates.
     */
    private RectF imageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** Moves the photo back so that it still covers the frame. */
    private void keepCovered() {
        // The photo is at least as large as the frame, so on each axis at most one edge can be
        // inside it; fixing that edge is enough.
        RectF rect = imageRect();
        float dx = 0, dy = 0;
        if (rect.left > cropRect.left) {
            dx = cropRect.left - rect.left;
        } else if (rect.right < cropRect.right) {
            dx = cropRect.right - rect.right;
        }
        if (rect.top > cropRect.top) {
            dy = cropRect.top - rect.top;
        } else if (rect.bottom < cropRect.bottom) {
            dy = cropRect.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        return detector.onTouchEvent(event);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        RectF rect = imageRect();
        // Not smaller than the frame
        float minFactor = Math.max(cropRect.width() / rect.width(), cropRect.height() / rect.height());
        // A pinch of 0.8 with that minimum is raised to 0.9.
        float factor = Math.max(scaleFactor, minFactor);
        // Scaling about the fingers can leave a gap at an edge, which keepCovered then closes.
        matrix.postScale(factor, factor, focusX, focusY);
        keepCovered();
    }

    @Override
    public void onDrag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepCovered();
    }

    /**
     * Flings are ignored, so the photo stops when the finger lifts.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four strips dim the area outside the frame: above, below, then left and right of it.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    /**
     * 裁剪框内的图片，无图片时为 null
     */
    public Bitmap getCutBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || cropRect.isEmpty()) {
            return null;
        }
        // The result is the frame's size in view pixels, not the bitmap's own pixels.
        Bitmap result = Bitmap.createBitmap(Math.round(cropRect.width()), Math.round(cropRect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Moving the frame's corner to the origin, then applying the display matrix, draws the
        // bitmap exactly as it appears inside the frame.
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.concat(matrix);
        canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), 0, 0, null);
        return result;
    }
}
