/* Stand-in for SmartRefreshLayout 1.x (not served by any registry): a layout holding one content
 * view, with a header above it and a footer below it. Pulling the content down past its top (or
 * autoRefresh()) shows the header and calls onRefresh; pulling it up past its end (or
 * autoLoadMore()) shows the footer and calls onLoadMore; finish* hides them again. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Lays out the content view with the header hidden above it and the footer below it, and shifts
 * all three by the indicator's height while refreshing or loading. Each state change takes effect
 * at once through requestLayout, with none of the library's drag-following or animation.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private int[] primaryColors;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final int touchSlop;
    private float downY;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With no default creator set, the layout gets no header or footer, whereas the library falls
     * back to built-in ones.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (headerCreator != null) {
            header = headerCreator.createRefreshHeader(context, this);
            addIndicator(header);
        }
        if (footerCreator != null) {
            footer = footerCreator.createRefreshFooter(context, this);
            addIndicator(footer);
        }
    }

    private void addIndicator(RefreshInternal indicator) {
        addView(indicator.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (primaryColors != null) {
            indicator.setPrimaryColors(primaryColors);
        }
    }

    private boolean isIndicator(View view) {
        return header != null && view == header.getView() || footer != null && view == footer.getView();
    }

    /** The first child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!isIndicator(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        int exactWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (isIndicator(getChildAt(i))) {
                getChildAt(i).measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The content moves down by the header's height while refreshing, up by the footer's
        // while loading; otherwise both sit outside the layout's bounds and are clipped.
        int offset = 0;
        if (state == RefreshState.Refreshing && header != null) {
            offset = header.getView().getMeasuredHeight();
        } else if (state == RefreshState.Loading && footer != null) {
            offset = -footer.getView().getMeasuredHeight();
        }
        View content = getContent();
        if (content != null) {
            content.layout(0, offset, width, offset + height);
        }
        if (header != null) {
            header.getView().layout(0, offset - header.getView().getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            footer.getView().layout(0, offset + height, width, offset + height + footer.getView().getMeasuredHeight());
        }
    }

    /** Whether the view, or a visible view inside it (the list in a wrapper), can scroll that way. */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None) {
            View content = getContent();
            float dy = event.getY() - downY;
            return content != null && (dy > touchSlop && enableRefresh && !canScroll(content, -1)
                    || -dy > touchSlop && enableLoadMore && !canScroll(content, 1));
        }
        return false;
    }

    /**
     * A refresh or load-more starts on release once the finger has moved beyond the touch slop,
     * however short the pull, whereas the library requires a pull past the header's or footer's
     * height. The content never follows the finger during the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (dy > touchSlop) {
                autoRefresh();
            } else if (-dy > touchSlop) {
                autoLoadMore();
            }
        }
        return true;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        // A new refresh starts a new list, so "no more data" is cleared.
        setNoMoreData(false);
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    /**
     * Load-more starts only from a pull or from this call, whereas the library by default also
     * starts it when the list scrolls to its end.
     */
    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || loadMoreListener == null || state != RefreshState.None) {
            return false;
        }
        setState(RefreshState.Loading);
        loadMoreListener.onLoadMore(this);
        return true;
    }

    private void setState(RefreshState newState) {
        state = newState;
        requestLayout();
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setPrimaryColorsId(int... primaryColorId) {
        primaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            primaryColors[i] = getContext().getColor(primaryColorId[i]);
        }
        if (header != null) {
            header.setPrimaryColors(primaryColors);
        }
        if (footer != null) {
            footer.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /**
     * success is ignored and the header simply hides, whereas the library passes it to the header
     * so that it can show a success or failure state.
     */
    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    /**
     * success is ignored and the footer simply hides, whereas the library passes it to the footer
     * so that it can show a success or failure state.
     */
    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }
}
