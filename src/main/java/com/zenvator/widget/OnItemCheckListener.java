package com.zenvator.widget;

import android.view.View;

/**
 * A checkable row was tapped; view is the checkable view, item the row's item.
 */
public interface OnItemCheckListener<T> {

    void onItemCheck(View view, T item);
}
