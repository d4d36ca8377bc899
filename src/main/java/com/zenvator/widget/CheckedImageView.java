/*
 * Adds a checked flag to an image view and reports it through the drawable state, so a selector
 * drawable picks its checked image. setChecked is the one place the flag changes: it refreshes the
 * drawable state and notifies the listener, and toggle goes through it.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView with a checked state, so state_checked selectors switch its image.
 */
public class CheckedImageView extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again neither redraws nor calls the listener.
        if (this.checked != checked) {
            this.checked = checked;
            // Makes the view rebuild its drawable state through onCreateDrawableState below, which
            // adds state_checked.
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Routed through setChecked so a toggle also notifies the listener.
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked; mergeDrawableStates writes into that spare
        // space.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedImageView view, boolean checked);
    }
}
