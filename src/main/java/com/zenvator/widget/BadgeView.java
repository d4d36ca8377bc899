/*
 * Draws a pill-shaped count label and attaches it over another view. setTargetView rewires the
 * view tree so the target and the badge share a FrameLayout placed exactly where the target was.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count shown over the top-right corner of a target view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // The radius is far beyond half the badge's height, so both short ends come out fully
        // round.
        background.setCornerRadius(100);
        setBackground(background);
        // Horizontal padding in pixels keeps single digits from touching the rounded ends.
        setPadding(8, 0, 8, 0);
    }

    /**
     * Puts the badge over the target: the target is wrapped in a FrameLayout that takes its place.
     */
    public void setTargetView(View target) {
        // The target must already sit in a ViewGroup; the badge itself must have no parent yet,
        // since it is added below.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        // The target's params are read before it is removed and are given to the frame, so the
        // frame takes the target's size and index.
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        // The target fills the frame, so the badge's END|TOP gravity puts it at the target's
        // top-right corner.
        frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        parent.addView(frame, index, params);
    }

    public void setBadgeNumber(int number) {
        setText(String.valueOf(number));
    }
}
