/*
 * Turns the view's height into 26 equal cells, draws one letter centred in each, and maps a
 * touch's Y to a cell. The listener hears a letter only when the touched cell changes. Lifting or
 * cancelling the touch resets that, so touching the same letter again reports it again.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z bar at the side of a sorted list: touching or sliding over a letter reports it.
 */
public class SortView extends View {

    public interface OnSortChangedListener {
        void onSortChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSortChangedListener listener;
    private int touchedIndex = -1;

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSortChangedListener(OnSortChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits half the text height below the cell centre (ascent is negative),
            // which centres each letter vertically in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With height 520, y 45 gives 45 / 520 * 26 = 2.25, so cell 2 and "C"; sliding above or
        // below the view is clamped to A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
        } else if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onSortChanged(LETTERS[index]);
            }
        }
        // Always true, so the view keeps the gesture and gets every move and the final up.
        return true;
    }
}
