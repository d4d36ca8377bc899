/*
 * Turns touches on an ImageView into zoom, pan, fling, tap and long press. The drawn matrix is
 * always baseMatrix, which fits the drawable to the view by the scale type, followed by
 * suppMatrix, which holds the user's gestures. onTouch feeds each event to a scale/drag/fling
 * detector and to a platform GestureDetector for taps. The gesture callbacks change suppMatrix and
 * then call applyMatrix, which clamps the photo to the view and sets drawMatrix on the view.
 * update() rebuilds baseMatrix and clears suppMatrix, so it has to run again whenever the drawable
 * or the view size changes.
 */
package com.zenvator.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.zenvator.photoview.gesture.GestureDetectorFactory;
import com.zenvator.photoview.gesture.OnGestureListener;
import com.zenvator.photoview.gesture.TouchGestureDetector;

/**
 * 图片手势：缩放、拖动、抬起滑动，轻触与长按
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {
    /**
     * Upper bound on the suppMatrix scale. onScale keeps that scale between 1 (the fitted size)
     * and this value.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final TouchGestureDetector gestureDetector;
    private final GestureDetector tapDetector;
    private final OverScroller scroller;
    // 适应视图的矩阵、手势矩阵、两者之积
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Together with displayRect, this is output shared by every getDisplayRect call. Each call
     * overwrites both, so a caller must finish with the returned rect before the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer for Matrix.getValues, reused so getScale does not allocate on every touch.
     */
    private final float[] values = new float[9];
    private Matrix.ScaleToFit scaleToFit = Matrix.ScaleToFit.CENTER;
    private OnPhotoTapListener photoTapListener;

    public interface OnPhotoTapListener {
        /**
         * x, y: the tap's place on the photo, as fractions (0..1) of its width and height.
         */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setOnTouchListener(this);
        scroller = new OverScroller(view.getContext());
        gestureDetector = GestureDetectorFactory.create(view.getContext(), this);
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null) {
                    return false;
                }
                // Worked example: a rect with left 100 and width 400, tapped at x 300, gives (300
                // - 100) / 400 = 0.5, the photo's horizontal middle.
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else {
                    photoTapListener.onOutsidePhotoTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The touch listener takes every event, so the view's own long click is raised here
                imageView.performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any scale type other than these three, CENTER_CROP included, falls back to a centred
        // fit.
        if (scaleType == ImageView.ScaleType.FIT_START) {
            scaleToFit = Matrix.ScaleToFit.START;
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            scaleToFit = Matrix.ScaleToFit.END;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            scaleToFit = Matrix.ScaleToFit.FILL;
        } else {
            scaleToFit = Matrix.ScaleToFit.CENTER;
        }
        update();
    }

    /**
     * 图片或视图尺寸改变：重新适应视图，取消缩放
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // A width of 0 means the view has not been laid out yet. The onSizeChanged call that
        // follows layout does the fit instead.
        if (drawable == null || imageView.getWidth() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth(), viewHeight());
        // For example, a 1000x500 drawable in a 500x500 view with CENTER scales by 0.5 to 500x250
        // and is offset 125 from the top.
        baseMatrix.setRectToRect(src, dst, scaleToFit);
        // Clearing the gesture matrix returns the photo to scale 1, which is the fitted size.
        suppMatrix.reset();
        applyMatrix();
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private float getScale() {
        // Only the X scale is read. This is enough because onScale always posts the same factor
        // for x and y, and translations leave the scale untouched.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Where the photo is drawn in the view, or null without one. */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // postConcat applies suppMatrix after baseMatrix, so gestures act in view coordinates on
        // the already fitted photo.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the photo over the view: centred on an axis where it is smaller, edge to edge where it
     * is larger.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        // Example for a 500-wide view: a rect 300 wide at left 50 gives dx = (500 - 300) / 2 - 50
        // = 50, which centres it. A rect 800 wide at left 20 gives dx = -20, so no gap is left at
        // the left edge.
        if (rect.width() <= viewWidth()) {
            dx = (viewWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth()) {
            dx = viewWidth() - rect.right;
        }
        if (rect.height() <= viewHeight()) {
            dy = (viewHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight()) {
            dy = viewHeight() - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
        // Called again so that drawMatrix includes the clamping translation just posted before it
        // is handed to the view.
        getDisplayRect();
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling, and the fling's frame loop then ends at its
            // computeScrollOffset check.
            scroller.forceFinished(true);
            // While zoomed in, the drag moves the photo instead of the pager
            ViewParent parent = v.getParent();
            if (parent != null) {
                // Requests no interception only while zoomed past the fit. At scale 1 the parent
                // may still take horizontal drags.
                parent.requestDisallowInterceptTouchEvent(getScale() > 1f);
            }
        }
        gestureDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: scale 2.5 with a factor of 1.5 gives 3.75, which is clamped to 3. The posted
        // factor is then 3 / 2.5 = 1.2 about the focus point.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While a pinch is running, the scale callback alone places the photo, so drag deltas are
        // not added on top.
        if (gestureDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // The scroller works in offsets into the photo, so it starts at -left and runs from 0 to
        // the overflow. Example: a rect 1200 wide at left -300 in a 500-wide view starts at 300
        // with a range of 0 to 700.
        final int startLeft = Math.round(-rect.left), startTop = Math.round(-rect.top);
        scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY),
                0, Math.max(0, Math.round(rect.width() - viewWidth())),
                0, Math.max(0, Math.round(rect.height() - viewHeight())));
        imageView.postOnAnimation(new Runnable() {
            private int lastX = startLeft, lastY = startTop;

            @Override
            public void run() {
                if (!scroller.computeScrollOffset()) {
                    return;
                }
                // A rising scroll offset means the photo moves left, which is why the translation
                // is the last offset minus the new one.
                suppMatrix.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
                applyMatrix();
                lastX = scroller.getCurrX();
                lastY = scroller.getCurrY();
                imageView.postOnAnimation(this);
            }
        });
    }
}
