package com.zenvator.widget;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Load-more footer: the header's spinner, shown below the list while the next page loads; hidden
 * once there is no more data.
 */
public class YbRefreshFooter extends YbRefreshHeader implements RefreshFooter {

    public YbRefreshFooter(Context context) {
        super(context);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        setVisibility(noMoreData ? INVISIBLE : VISIBLE);
        return true;
    }
}
