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
    private int number = 1;
    private OnNumberChangeListener listener;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        subView = addText("-");
        numberView = addText(String.valueOf(number));
        addText("+");
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (32 * getResources().getDisplayMetrics().density));
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == numberView || view == subView && number <= 1) {
            return;
        }
        setNumber(view == subView ? number - 1 : number + 1);
        if (listener != null) {
            listener.onNumberChange(number);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        numberView.setText(String.valueOf(number));
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }
}
