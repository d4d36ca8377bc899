package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

/**
 * TableRow used in place of the system one by AutoFragmentActivity.
 */
public class AutoTableRow extends TableRow {

    public AutoTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
