package com.zenvator.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Pull-to-refresh header: a spinner shown above the list while it refreshes.
 */
public class YbRefreshHeader extends ProgressBar implements RefreshHeader {

    public YbRefreshHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }

    /** colors[0] fills the background, colors[1] tints the spinner. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            setIndeterminateTintList(ColorStateList.valueOf(colors[1]));
        }
    }
}
