/*
 * Clips the image to a centred circle on each draw and optionally strokes a ring along its edge.
 * setDrawBorder only toggles the flag and redraws.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it (round avatars), with an optional thin
 * border ring.
 */
public class CircleImageView extends ImageView {

    private final Path circle = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBorder;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is one density-independent pixel thick, in pixels.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.LTGRAY);
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The largest circle that fits is half the shorter side: a 100×80 view gives radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // The clip must come before super.onDraw, so the image itself is drawn only inside the
        // circle.
        canvas.clipPath(circle);
        super.onDraw(canvas);
        if (drawBorder) {
            // Pulling the ring in by half the stroke keeps the whole stroke inside the clip
            // instead of cutting it in half.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        }
    }
}
