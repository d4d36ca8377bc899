package com.zenvator.widget.swipemenulistview;

/**
 * Types of the swipe menu that SwipeMenuListView draws beside a swiped row.
 */
public final class SwipeMenuLayout {

    public interface OnMenuItemClickListener {
        /** position is the adapter position (headers not counted) of the row whose menu was tapped. */
        void onMenuItemClick(int position, SwipeMenuItem item);
    }

    private SwipeMenuLayout() {
    }
}
