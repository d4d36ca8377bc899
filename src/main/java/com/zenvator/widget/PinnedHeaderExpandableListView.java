/*
 * After the list draws its rows, draws the header of the group at the top of the screen over them,
 * taken from the adapter. The header view is reused between frames and is only measured, laid out
 * and drawn, never added as a child, so it takes no touches.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose first visible expanded group keeps its header drawn at the top
 * while its children scroll under it; the next group's header pushes it up.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    private View header;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows, so it lies over them.
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        long position = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(position);
        // No header when there is no adapter or no rows, the position is unknown, the group is
        // collapsed, or the group's own header row is still fully on screen.
        if (adapter == null || getChildCount() == 0 || position == PACKED_POSITION_VALUE_NULL
                || !isGroupExpanded(group) || (getPackedPositionType(position) == PACKED_POSITION_TYPE_GROUP
                && getChildAt(0).getTop() >= 0)) {
            return;
        }
        // The previous header is passed back as the convert view, so the adapter can reuse it.
        header = adapter.getGroupView(group, true, header, this);
        // Exact list width, and whatever height the header wants.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        int offset = 0;
        // The next group's row index among the visible children; it is negative or past the end
        // when that row is off screen.
        int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
        if (group + 1 < adapter.getGroupCount() && next >= 0 && next < getChildCount()) {
            // Once the next header comes within one header height of the top, this header moves up
            // by the difference: height 60 with the next top at 40 gives −20.
            offset = Math.min(0, getChildAt(next).getTop() - header.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
