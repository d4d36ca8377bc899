/*
 * Shows a decimal between "-" and "+" texts; all three share this view's onClick, which chooses by
 * view identity. Button presses and dialog input go through changeNumber, which shows the value
 * and tells the listener, while setNumberDecimal only shows it.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.picker.DecimalInputDialog;
import app.dialog.util.ArithUtils;
import app.util.DeviceUtils;

/**
 * A decimal between a "-" and a "+" button; each press changes it by one, never below 0, and a tap
 * on the number opens DecimalInputDialog to type it. Every change tells the listener.
 */
public class NumberDecimalView extends LinearLayout implements View.OnClickListener {

    public interface OnNumberDecimalChangeListener {
        void onNumberDecimalChanged(float number);
    }

    private final TextView subView;
    private final TextView numberView;
    private float number;
    private OnNumberDecimalChangeListener listener;

    public NumberDecimalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row layout is shared with NumberView; each text's clicks come to onClick here.
        subView = NumberView.addText(this, this, "-");
        // The field still holds its default 0 at this point.
        numberView = NumberView.addText(this, this, DeviceUtils.formatNumber(number));
        // The "+" text is not kept, so onClick treats any view that is neither the number nor "-"
        // as "+".
        NumberView.addText(this, this, "+");
    }

    @Override
    public void onClick(View view) {
        if (view == numberView) {
            // The confirmed value goes through changeNumber, so the listener also hears typed
            // values.
            DecimalInputDialog.showDecimalDialog(getContext(), 3, 1, number, new DecimalInputDialog.DecimalConfirmListener() {
                @Override
                public void onConfirm(float value) {
                    changeNumber(value);
                }
            });
        } else if (view == subView) {
            // The result is clamped at 0: 0.5 minus 1 shows 0.
            changeNumber(Math.max(0, ArithUtils.sub(number, 1)));
        } else {
            changeNumber(ArithUtils.add(number, 1));
        }
    }

    /**
     * Button and dialog changes notify; setNumberDecimal alone stays silent for values set from
     * code.
     */
    private void changeNumber(float value) {
        setNumberDecimal(value);
        if (listener != null) {
            listener.onNumberDecimalChanged(number);
        }
    }

    public void setNumberDecimal(float number) {
        this.number = number;
        numberView.setText(DeviceUtils.formatNumber(number));
    }

    public void setOnNumberDecimalChangeListener(OnNumberDecimalChangeListener listener) {
        this.listener = listener;
    }
}
