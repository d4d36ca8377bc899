/*
 * Builds a horizontal row in code with three texts: a label, a value and a hidden ">" arrow. The
 * label comes from the XML attribute and can be replaced by setLabel, setText fills the value, and
 * showArrow reveals the arrow.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.library.R;

/**
 * One row of a detail page: a label (attribute "label" or setLabel) on the left, its value on the
 * right and, after showArrow, an arrow that marks the row as one that opens more.
 */
public class LabelTextView extends LinearLayout {

    private final TextView labelView;
    private final TextView textView;
    private final TextView arrowView;

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; the vertical padding below is half of that.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        labelView = new TextView(context);
        labelView.setTextColor(getResources().getColor(R.color.yb_black));
        addView(labelView);
        textView = new TextView(context);
        textView.setGravity(Gravity.END);
        textView.setTextColor(getResources().getColor(R.color.yb_timeout_gray));
        // Zero width with weight 1 lets the value take all the space left between label and arrow,
        // and END gravity puts its text against the right side.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setPadding(padding / 2, 0, 0, 0);
        // Hidden with GONE, so rows without an arrow give its space to the value; nothing here
        // hides it again.
        arrowView.setVisibility(GONE);
        addView(arrowView);
        // A missing "label" attribute reads as null, which leaves the label empty; the attribute
        // array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
        labelView.setText(a.getString(R.styleable.LabelTextView_label));
        a.recycle();
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}
