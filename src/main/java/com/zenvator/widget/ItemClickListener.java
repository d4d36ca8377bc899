package com.zenvator.widget;

import android.view.View;

/**
 * Click on a part of a list row; position is the row's position in its adapter.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
