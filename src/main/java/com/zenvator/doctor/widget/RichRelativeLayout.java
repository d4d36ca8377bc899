package com.zenvator.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the RichEditor and the header laid over it, and draws one scroll bar over both, measured
 * from the editor (the anchor), which draws none itself.
 */
public class RichRelativeLayout extends RelativeLayout {

    private RichEditor anchor;

    public RichRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setAnchor(RichEditor anchor) {
        this.anchor = anchor;
    }

    @Override
    public boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return anchor == null ? super.computeVerticalScrollRange() : anchor.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return anchor == null ? super.computeVerticalScrollOffset() : anchor.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return anchor == null ? super.computeVerticalScrollExtent() : anchor.computeVerticalScrollExtent();
    }
}
