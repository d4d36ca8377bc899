/* Stand-in for SmartRefreshLayout 1.x (not served by any registry): what a header and a footer share. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {

    View getView();

    void setPrimaryColors(int... colors);
}
