/*
 * ListView with a stretchable header above the first row and footer below the last row. Dragging
 * down at the first row grows the header's visible height, and dragging up at the last row grows
 * the footer's bottom margin, in both cases by the raw finger travel divided by 1.8. On release, a
 * stretch beyond the measured content height fires the matching PullAndLoadListener callback. A
 * shared Scroller driven from computeScroll then springs the header to its content height or zero
 * and the footer to zero. onScroll keeps totalItemCount, which the touch code uses to find the
 * last row, and the listener must be set before a release can start a load.
 */
package com.zenvator.education.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zenvator.education.R;

public class EduXListView extends ListView implements AbsListView.OnScrollListener {
    private EduHeadView headView;
    private EduFootView footView;
    private LinearLayout headContent;
    private RelativeLayout footContent;
    private int headContentHeight = 0;
    private int footContentHeight = 0;
    private boolean headLoading = false;
    private boolean footLoading = false;
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    /**
     * -1 until the first onScroll, so the last-row checks cannot match before then.
     */
    private int totalItemCount = -1;
    /**
     * -1 marks it unset; raw screen coordinates keep the delta unaffected by the list moving under
     * the finger.
     */
    private int lastRawY = -1;// 记录上次的位置
    private PullAndLoadListener pullAndLoadListener;
    private Scroller scroller;
    /**
     * 0 makes computeScroll drive the header height and any other value the footer margin; both
     * springs share one Scroller, so starting one replaces the other.
     */
    private int scrollMode;
    private int pageSize = 20;

    public EduXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        this.initHeadView();
        this.initFootView();
    }

    private void initFootView() {
        this.footView = new EduFootView(getContext());
        this.footContent = (RelativeLayout) this.footView.findViewById(R.id.xlistview_footer_content);
        // measure(0, 0) uses unspecified specs to get the natural height before layout; that
        // height is the release threshold for the footer.
        this.footContent.measure(0, 0);
        this.footContentHeight = this.footContent.getMeasuredHeight();
        this.addFooterView(this.footView);
    }

    private void initHeadView() {
        this.scroller = new Scroller(this.getContext(),
                new DecelerateInterpolator());
        // Registers this list as its own scroll listener; calling setOnScrollListener later
        // replaces it and stops totalItemCount updates.
        super.setOnScrollListener(this);
        this.headView = new EduHeadView(this.getContext());
        this.headContent = (LinearLayout) this.headView.findViewById(R.id.ll_head_content);
        this.addHeaderView(this.headView);
        this.headContent.measure(0, 0);
        this.headContentHeight = this.headContent.getMeasuredHeight();
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastRawY == -1) {
            // Seeds the position when the gesture's first event is not a down, so the first move
            // delta is not taken from -1.
            lastRawY = (int) ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when moving down; e.g. raw 500 to 536 is 36, which grows the header by
                // 20.
                int deltaY = (int) (ev.getRawY() - lastRawY);
                lastRawY = (int) ev.getRawY();
                // 向上滑动且头部已完全收起时不移动头部
                if (!(deltaY < 0 && this.headView.getVisiableHeight() <= 0)
                        && this.getFirstVisiblePosition() == 0 && this.canPullDown) {// 如果第一项能完全显示并且能下拉，就将下面的项向下移动
                    // The header branch is taken unless the finger moves up with the header
                    // already closed.
                    this.moveHead(deltaY / 1.8f);
                } else if (this.getLastVisiblePosition() == totalItemCount - 1
                        && deltaY < 0 && this.canPullUp) {// 如果最后一项能完全显示并且能上拉，就将上面的项向上移动
                    this.moveFoot(-(deltaY / 1.8f));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                lastRawY = -1;
                this.resetHeadView();
                this.resetFootView();
                break;
            case MotionEvent.ACTION_UP:
                lastRawY = -1;
                if (this.getFirstVisiblePosition() == 0) {
                    // The header reacts on release only if it is stretched beyond its content
                    // height; either way it then springs back.
                    if (this.headView.getVisiableHeight() > this.headContentHeight) {
                        this.headLoading = true;
                        this.headView.setHeadStatu(3);
                        this.pullAndLoadListener.onRefresh();
                        // Passing pageSize itself takes the show branch of setResultSize.
                        this.setResultSize(this.getPageSize());
                    }
                    this.resetHeadView();
                }
                if (this.getLastVisiblePosition() == totalItemCount - 1) {
                    if (this.footView.getBottomMargin() > this.footContentHeight) {
                        this.footLoading = true;
                        this.footView.setFootState(3);
                        this.pullAndLoadListener.onLoadMore();
                        this.setResultSize(this.getPageSize());
                    }
                    this.resetFootView();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    // 重置footview
    private void resetFootView() {
        int bottomMargin = this.footView.getBottomMargin();
        if (bottomMargin > 0) {
            this.scrollMode = 1;
            // The margin springs from its current value to zero over 400 ms.
            this.scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            this.invalidate();
        }
    }

    // 将底部上移
    private void moveFoot(float height) {
        this.footView
                .setBottomMargin((int) (height + this.footView.getBottomMargin()));
        if (!this.footLoading) {
            if (this.footView.getBottomMargin() > this.footContentHeight) {
                this.footView.setFootState(2);
            } else {
                this.footView.setFootState(1);
            }
        }
        // Keeps the last row selected so the growing footer stays in view.
        this.setSelection(totalItemCount - 1);
    }

    // 将头部下移
    private void moveHead(float height) {
        this.headView
                .setVisiableHeight((int) (height + this.headView.getVisiableHeight()));
        if (!this.headLoading) {
            if (this.headView.getVisiableHeight() > this.headContentHeight) {
                this.headView.setHeadStatu(2);
            } else {
                this.headView.setHeadStatu(1);
            }
        }
        // Keeps row 0 selected so the growing header stays in view.
        this.setSelection(0);
    }

    // 下拉头部回弹
    private void resetHeadView() {
        int h = this.headView.getVisiableHeight();
        // Nothing to do at zero height; while loading at or below content height the header stays;
        // while loading above it the header springs to content height; otherwise it springs to
        // zero. Example: height 240, content 100 and loading scroll by -140.
        if (h == 0) {
            return;
        }
        if (this.headLoading && h <= this.headContentHeight) {
            return;
        }
        int finalHeight = 0;
        if (this.headLoading && h > this.headContentHeight) {
            finalHeight = this.headContentHeight;
        }
        this.scrollMode = 0;
        this.scroller.startScroll(0, h, 0, finalHeight - h, 400);
        this.invalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each step applies the scroller's current Y and requests another
        // frame until the scroll finishes.
        if (this.scroller.computeScrollOffset()) {
            if (this.scrollMode == 0) {
                this.headView.setVisiableHeight(this.scroller.getCurrY());
            } else {
                this.footView.setBottomMargin(this.scroller.getCurrY());
            }
            this.postInvalidate();
        }
        super.computeScroll();
    }

    public void setPullAndLoadListener(PullAndLoadListener pullAndLoadListener) {
        this.pullAndLoadListener = pullAndLoadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The count includes header and footer rows, so totalItemCount - 1 is the footer's
        // position.
        this.totalItemCount = totalItemCount;
    }

    public interface PullAndLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 加载更多后，设置加载更多按钮的状态
     */
    private void setResultSize(int resultSize) {
        // The limit is pageSize. Anything smaller hides the footer
        // content.
        if (resultSize < this.pageSize) {// 不能加载下一页了
            // For example, with pageSize 20, a result of 12 collapses the footer content and 20
            // restores it.
            this.footView.hideContent();
        } else {
            this.footView.showContent();
        }
    }
}
