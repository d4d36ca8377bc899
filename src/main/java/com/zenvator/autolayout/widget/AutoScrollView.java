package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView used in place of the system one by AutoFragmentActivity.
 */
public class AutoScrollView extends ScrollView {

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
