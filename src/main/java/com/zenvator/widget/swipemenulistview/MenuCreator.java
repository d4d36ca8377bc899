package com.zenvator.widget.swipemenulistview;

import java.util.List;

/**
 * Gives the swipe menu of one row; an empty list means the row has no menu.
 */
public interface MenuCreator {
    /** position is the adapter position (headers not counted). */
    List<SwipeMenuItem> createMenuItems(int position, int viewType);
}
