package com.zenvator.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The part laid over the top of the RichEditor (header picture, title). It tells its listener
 * each time its height changes, so the editor can leave that much room above its text.
 */
public class RichHeaderLayout extends LinearLayout {

    public interface OnHeightChangeListener {
        void onHeightChanged(int height);
    }

    private OnHeightChangeListener listener;

    public RichHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeightChangeListenter(OnHeightChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh && listener != null) {
            listener.onHeightChanged(h);
        }
    }
}
