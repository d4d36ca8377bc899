package com.zenvator.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Load-more footer: a spinner shown below the list while the next page loads; hidden once there
 * is no more data.
 */
public class YbRefreshFooter extends ProgressBar implements RefreshFooter {

    public YbRefreshFooter(Context context) {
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

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        setVisibility(noMoreData ? INVISIBLE : VISIBLE);
        return true;
    }
}
