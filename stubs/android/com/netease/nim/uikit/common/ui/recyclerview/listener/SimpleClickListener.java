/* Stand-in for the NetEase UIKit (not served by any registry): turns taps and long presses on a RecyclerView's rows into
 * item callbacks (position counted without the adapter's header rows). */
package com.netease.nim.uikit.common.ui.recyclerview.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;

public abstract class SimpleClickListener<T extends IRecyclerView> implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private boolean shouldDetectGesture = true;

    public void setShouldDetectGesture(boolean shouldDetectGesture) {
        this.shouldDetectGesture = shouldDetectGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView view, MotionEvent e) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return tell(view, e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    tell(view, e, true);
                }
            });
        }
        if (shouldDetectGesture) {
            gestureDetector.onTouchEvent(e);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean tell(RecyclerView view, MotionEvent e, boolean longPress) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        T adapter = (T) view.getAdapter();
        int position = view.getChildAdapterPosition(child) - adapter.getHeaderLayoutCount();
        if (position < 0) {
            return false;
        }
        if (longPress) {
            onItemLongClick(adapter, child, position);
        } else {
            onItemClick(adapter, child, position);
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(T adapter, View view, int position);

    public abstract void onItemLongClick(T adapter, View view, int position);

    /** For taps on a view inside a row; the stand-in's rows have none to tell. */
    public abstract void onItemChildClick(T adapter, View view, int position);

    /**
     * Never called in this stub, unlike the UIKit's listener, which calls it when a row's child
     * view registered for long clicks is long-pressed.
     */
    public abstract void onItemChildLongClick(T adapter, View view, int position);
}
