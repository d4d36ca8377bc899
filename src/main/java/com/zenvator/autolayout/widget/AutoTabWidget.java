package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabWidget;

/**
 * TabWidget used in place of the system one by AutoFragmentActivity.
 */
public class AutoTabWidget extends TabWidget {

    public AutoTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
