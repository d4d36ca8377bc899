/* Stand-in for the NetEase UIKit (not served by any registry): a SimpleClickListener that only wants taps on rows. */
package com.netease.nim.uikit.common.ui.recyclerview.listener;

import android.view.View;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;

public abstract class OnItemClickListener<T extends IRecyclerView> extends SimpleClickListener<T> {

    @Override
    public void onItemLongClick(T adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(T adapter, View view, int position) {
    }

    @Override
    public void onItemChildLongClick(T adapter, View view, int position) {
    }
}
