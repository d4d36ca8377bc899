/* Stand-in for the NetEase UIKit (not served by any registry): drag-to-clear of unread badges. The stand-in's badges
 * are not draggable, so the list is always touchable and no drag begins or ends. */
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {

    public interface IDropListener {
        void onDropBegin();

        void onDropEnd();
    }

    private static final DropManager instance = new DropManager();

    public static DropManager getInstance() {
        return instance;
    }

    public boolean isTouchable() {
        return true;
    }

    public void setDropListener(IDropListener listener) {
    }
}
