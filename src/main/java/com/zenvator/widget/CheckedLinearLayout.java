/*
 * Gives a LinearLayout a checked flag exposed as state_checked in its drawable state, so selectors
 * on it, and on children that duplicate its state, react to setChecked or toggle.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout with a checked state, so state_checked selectors (its own or, with
 * duplicateParentState, its children's) follow it.
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change rebuilds the drawable state; there is no listener here.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot is the room mergeDrawableStates needs for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
