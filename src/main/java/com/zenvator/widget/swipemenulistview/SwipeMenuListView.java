package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.List;

/**
 * ListView whose rows open a menu when swiped to the left: the row slides left and the menu
 * creator's items are drawn in the space it leaves, first item leftmost. A tap on an item calls the
 * menu item listener and closes the menu; any other touch only closes it.
 */
public class SwipeMenuListView extends ListView {

    private final int touchSlop;
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MenuCreator menuCreator;
    private SwipeMenuLayout.OnMenuItemClickListener menuItemClickListener;
    private boolean swipeEnabled = true;
    private float downX;
    private float downY;
    // true while this view keeps the gesture to itself (a menu was open or has just opened)
    private boolean handlingTouch;
    // true when the gesture began with a menu open: it ends by closing the menu
    private boolean closing;
    private View openRow;
    private int openPosition;
    private List<SwipeMenuItem> openItems;
    private int[] openWidths;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(SwipeMenuLayout.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (!swipeEnabled) {
            closeMenu();
        }
    }

    public void closeMenu() {
        if (openRow != null) {
            openRow.setTranslationX(0);
            openRow = null;
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            handlingTouch = closing = openRow != null;
        } else if (action == MotionEvent.ACTION_MOVE && !handlingTouch && downX - ev.getX() > touchSlop
                && Math.abs(ev.getY() - downY) < touchSlop && openMenu(pointToPosition((int) downX, (int) downY))) {
            // The list and the row lose the gesture: no scroll, no click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            handlingTouch = true;
        }
        if (!handlingTouch) {
            return super.dispatchTouchEvent(ev);
        }
        if (closing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            if (action == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) < touchSlop) {
                clickMenu(ev.getX(), ev.getY());
            }
            closeMenu();
        }
        return true;
    }

    /** Opens the menu of the row at listPosition; false when it has none. */
    private boolean openMenu(int listPosition) {
        int position = listPosition - getHeaderViewsCount();
        if (!swipeEnabled || menuCreator == null || listPosition == INVALID_POSITION || position < 0
                || position >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return false;
        }
        List<SwipeMenuItem> items = menuCreator.createMenuItems(position, getAdapter().getItemViewType(listPosition));
        if (items == null || items.isEmpty()) {
            return false;
        }
        // Each cell is at least wide enough for its title.
        int[] widths = new int[items.size()];
        int menuWidth = 0;
        for (int i = 0; i < widths.length; i++) {
            SwipeMenuItem item = items.get(i);
            titlePaint.setTextSize(item.titleSize);
            widths[i] = Math.max(item.width, (int) (titlePaint.measureText(String.valueOf(item.title)) + item.titleSize));
            menuWidth += widths[i];
        }
        openRow = getChildAt(listPosition - getFirstVisiblePosition());
        openRow.setTranslationX(-menuWidth);
        openPosition = position;
        openItems = items;
        openWidths = widths;
        invalidate();
        return true;
    }

    /** Calls the listener when (x, y) is on a menu item. */
    private void clickMenu(float x, float y) {
        if (y >= openRow.getTop() && y < openRow.getBottom()) {
            float left = openRow.getRight() + openRow.getTranslationX();
            for (int i = 0; i < openWidths.length; i++) {
                if (x >= left && x < left + openWidths[i] && menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(openPosition, openItems.get(i));
                }
                left += openWidths[i];
            }
        }
    }

    @Override
    protected void handleDataChanged() {
        // The rows are rebound, so the open row may now show another item.
        closeMenu();
        super.handleDataChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (openRow == null) {
            return;
        }
        int left = (int) (openRow.getRight() + openRow.getTranslationX());
        int top = openRow.getTop();
        int bottom = openRow.getBottom();
        for (int i = 0; i < openWidths.length; i++) {
            SwipeMenuItem item = openItems.get(i);
            int right = left + openWidths[i];
            if (item.background != null) {
                item.background.setBounds(left, top, right, bottom);
                item.background.draw(canvas);
            }
            if (item.title != null) {
                titlePaint.setColor(item.titleColor);
                titlePaint.setTextSize(item.titleSize);
                canvas.drawText(item.title, (left + right) / 2f,
                        (top + bottom) / 2f - (titlePaint.ascent() + titlePaint.descent()) / 2, titlePaint);
            }
            left = right;
        }
    }
}
