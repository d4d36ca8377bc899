/*
 * Reports each long-press drag step to ItemTouchListener by adapter position, in all four
 * directions. No swipe directions are given, so ItemTouchHelper does not start swipe gestures.
 */
package com.zenvator.ui.article;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag in every direction (a grid), passed to the listener; off until setEnabled(true).
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int pos);
    }

    private final ItemTouchListener listener;
    private boolean enabled;

    public SimpleItemTouchHelperCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Zero swipe flags turn swiping off for every item.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // ItemTouchHelper asks this on each long press, so setEnabled takes effect without
        // reattaching the helper.
        return enabled;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // The return value tells ItemTouchHelper whether the move happened. The listener has to
        // reorder its data and notify the adapter itself.
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
