/* Stand-in for the NetEase UIKit (not served by any registry): an adapter the UIKit's click listeners can read. */
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

public interface IRecyclerView {

    /** Rows shown above the items (headers); the listeners give item positions without them. */
    int getHeaderLayoutCount();
}
