package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView used in place of the system one by AutoFragmentActivity; its height can be capped.
 */
public class AutoListView extends ListView {

    private int maxHeight;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Longer lists scroll inside this height (px); 0 means no cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
