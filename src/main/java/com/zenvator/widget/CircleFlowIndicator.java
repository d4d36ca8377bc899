/*
 * Draws one dot per page across the middle of the view, with the selected index in white and the
 * rest in gray. setCount and setSeletion only store the value and invalidate, and onDraw
 * recomputes the layout from the view's size each time.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a banner; the selected page's dot is filled white.
 */
public class CircleFlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /**
     * An index outside 0..count-1 leaves every dot gray.
     */
    public void setSeletion(int selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot's diameter equals the view's height.
        float radius = getHeight() / 2f;
        // Dots are 2r wide with 2r gaps, so the row is (4·count−2)·r wide. Example: height 10
        // (r=5), count 3, width 100 gives a 50-wide row and a first centre at (100−50)/2+5 = 30.
        float startX = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
            // Centres are 4r apart: 30, 50 and 70 for the example above.
            canvas.drawCircle(startX + i * 4 * radius, radius, radius, paint);
        }
    }
}
