/*
 * Shows an integer between "-" and "+" texts. onClick ignores taps on the number and on "-" at 1
 * or below, then steps by one, displays the result and notifies the listener. setNumber displays a
 * value without notifying. The static addText builds the row for NumberDecimalView as well.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between a "-" and a "+" button; each press changes it by one, never below 1, and
 * tells the listener.
 */
public class NumberView extends LinearLayout implements View.OnClickListener {

    public interface OnNumberChangeListener {
        void onNumberChange(int number);
    }

    private final TextView subView;
    private final TextView numberView;
    /**
     * Starts at 1, the lowest value the "-" button leaves.
     */
    private int number = 1;
    private OnNumberChangeListener listener;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        subView = addText(this, this, "-");
        numberView = addText(this, this, String.valueOf(number));
        addText(this, this, "+");
    }

    /** Adds one of the row's texts ("-", the number, "+"); its clicks go to the listener. */
    static TextView addText(LinearLayout layout, View.OnClickListener listener, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Each text is at least 32 dp wide and as tall as the row, so "-" and "+" stay easy to
        // tap.
        view.setMinWidth((int) (32 * layout.getResources().getDisplayMetrics().density));
        view.setOnClickListener(listener);
        layout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View view) {
        // && binds tighter than ||: number taps are ignored, and "-" is ignored only at 1 or
        // below.
        if (view == numberView || view == subView && number <= 1) {
            return;
        }
        // Anything not "-" here is the "+" text.
        setNumber(view == subView ? number - 1 : number + 1);
        if (listener != null) {
            listener.onNumberChange(number);
        }
    }

    public int getNumber() {
        return number;
    }

    /**
     * No bounds check and no listener call, so a value below 1 set here stays until "+" is
     * pressed.
     */
    public void setNumber(int number) {
        this.number = number;
        numberView.setText(String.valueOf(number));
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }
}
