/*
 * A ListView with a pull-to-refresh header and an automatic load-more footer, each switched on by
 * the refreshEnable and loadEnable XML attributes. The header is hidden by a negative top padding
 * equal to its measured height. Touches made while the first row is visible drive a state machine,
 * DONE to PULL_TO_REFRESH to RELEASE_TO_REFRESH to REFRESHING, that moves the padding and updates
 * the text and animation. Releasing in RELEASE_TO_REFRESH calls onRefresh. setResultSize adds or
 * removes the footer from the size of the last page; going idle with the footer as the last
 * visible row calls onLoadMore. Callers finish these with reset() and finishLoading().
 */
package com.zenvator.education.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.education.R;

/**
 * 自定义下拉刷新行为的ListView
 */
public class EduRefreshListView extends AutoListView implements AbsListView.OnScrollListener {
    //箭头
    private ImageView arrowImage;
    /**
     * A two-frame animation on the arrow image that loops while pulling or refreshing.
     */
    private AnimationDrawable frameAnimation = null;

    //header的整体View ( headerView填充到headerContainer中)
    private LinearLayout headerContainer;
    //header的边距和（padding）高度
    private int headerPaddingTop;
    //header的view
    private View headerView;
    //header的测量高度
    private int headerHeight;
    //header的最大高度
    private static int maxHeaderHeight = 100;
    //header的当前高度
    private int currentHeaderPadding = 0;
    /**
     * The upper bound for currentHeaderPadding in setHeaderHeight; it is read from the arrow's
     * measured height in initHeader.
     */
    private int arrowHeight;
    //header的文本
    private TextView pullStatusText;

    // footer的view
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;

    /**
     * The Y where the current pull began; onPull measures half the distance from this point.
     */
    private int touchStartY;

    // 当前状态
    private int refreshState;

    //当前在哪一项
    private int firstVisibleItem;
    private int scrollState;
    /**
     * True from a DOWN or MOVE event made while the first row is visible until the next UP or
     * CANCEL; onPull ignores moves while it is false.
     */
    private boolean pulling;
    /**
     * When true, the list takes every touch from its children through onInterceptTouchEvent.
     */
    private boolean intercept;
    /**
     * Blocks repeated onLoadMore calls until finishLoading clears it.
     */
    private boolean loadingMore;
    /**
     * Set by setResultSize when a page comes back short; it stops further load-more calls.
     */
    private boolean loadFull;
    // 每页数据条数
    private int pageSize = 20;
    /**
     * The last page size, kept so setLoadEnable can replay setResultSize.
     */
    private int resultSize;
    //是否有下拉刷新
    private boolean refreshEnable = false;
    //是否有加载更多
    private boolean loadEnable = false;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    // header状态
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    public EduRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.EduRefreshListView);
        // Only this constructor reads the attributes; the three-argument constructor leaves both
        // features off.
        refreshEnable = typedArray.getBoolean(R.styleable.EduRefreshListView_refreshEnable, false);
        loadEnable = typedArray.getBoolean(R.styleable.EduRefreshListView_loadEnable, false);
        typedArray.recycle();
        initHeader(context);
    }

    public EduRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(
                R.drawable.yb_pull_change), 100);
        frameAnimation.addFrame(getResources().getDrawable(
                R.drawable.yb_pull_normal), 100);
        frameAnimation.setOneShot(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        //添加底部footerView
        footerView = inflater.inflate(R.layout.autolist_footer, this, false);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.footer_progressbar);

        //添加头部headerContainer和headerView
        headerContainer = (LinearLayout) inflater.inflate(
                R.layout.autolist_header, this, false);
        headerView = headerContainer.findViewById(R.id.refresh_header);
        arrowImage = (ImageView) headerView.findViewById(R.id.moveImage);
        pullStatusText = (TextView) headerView
                .findViewById(R.id.pullDownStatus);
        // The 20-unit scaled padding becomes part of headerHeight measured below, and REFRESHING
        // restores it as the top padding.
        headerView.setPadding(0, AutoLayoutUtils.scaleHeight(context, 20), 0, AutoLayoutUtils.scaleHeight(context, 20));
        arrowImage.setImageDrawable(frameAnimation);

        // The header is measured before it is attached so that its height is known for hiding it.
        measureView(headerView);

        headerHeight = headerView.getMeasuredHeight();
        // Overwrites the static default; the cap used in RELEASE_TO_REFRESH therefore equals this
        // header's height.
        maxHeaderHeight = headerHeight;
        headerPaddingTop = headerView.getPaddingTop();
        arrowHeight = arrowImage.getMeasuredHeight();

        setHeaderPadding(-headerHeight);

        // Added as a non-selectable header, so it occupies adapter position 0, which
        // firstVisibleItem checks against.
        addHeaderView(headerContainer, null, false);
        setOnScrollListener(this);

        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // A WRAP_CONTENT height is replaced with MATCH_PARENT before it reaches the list.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return intercept || super.onInterceptTouchEvent(event);
    }

    @Override
    public void setIntercept(boolean flag) {
        this.intercept = flag;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * 设置是否可以加载更多
     */
    public void setLoadEnable(boolean enable) {
        this.loadEnable = enable;
        // Re-runs setResultSize with the last page size so the footer appears or disappears at
        // once.
        setResultSize(resultSize);
    }

    public void reset() {
        // Callers end a refresh with this; it hides the header again and stops the animation.
        refreshState = DONE;
        updateHeaderState();
    }

    public void finishLoading() {
        // Until this is called, onScrollStateChanged fires no further onLoadMore.
        loadingMore = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        //滚动到了最下方
        if (loadEnable
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && !loadingMore
                && view != null
                && footerView.getParent() != null
                && view.getLastVisiblePosition() == view
                .getPositionForView(footerView) && !loadFull) {
            loadingMore = true;
            if (onLoadListener != null) {
                onLoadListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A pull is armed only while the header row is the first visible item. The start Y
                // is taken here, or on the first MOVE at the top if the DOWN happened elsewhere.
                if (firstVisibleItem == 0) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing before the threshold snaps the header back; releasing past it starts
                // the refresh and notifies the listener once.
                if (refreshState == PULL_TO_REFRESH) {
                    refreshState = DONE;
                    updateHeaderState();
                } else if (refreshState == RELEASE_TO_REFRESH) {
                    refreshState = REFRESHING;
                    updateHeaderState();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }

                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:

                if (firstVisibleItem == 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                }

                onPull((int) event.getY());
                break;

            default:
                break;
        }
        // Always passes the event on, so normal scrolling continues alongside the pull.
        return super.onTouchEvent(event);
    }

    private void onPull(int y) {
        int deltaY;

        if (!pulling || !refreshEnable) {
            return;
        }

        // The finger's travel is halved, so the header follows at half speed. E.g. a headerHeight
        // of 120 and a 300 px drag give deltaY 150 and a top padding of 30.
        deltaY = (y - touchStartY) / 2;
        int paddingTop = deltaY - headerHeight;

        switch (refreshState) {

            case DONE:
                // DONE only switches state; the padding starts following from the next move.
                if (deltaY > 0) {
                    refreshState = PULL_TO_REFRESH;
                    updateHeaderState();
                }
                break;
            case PULL_TO_REFRESH:
                setHeaderPadding(paddingTop);

                // The threshold is headerHeight + 20; with headerHeight 120, deltaY must exceed
                // 140.
                if ((scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_IDLE)
                        && deltaY > headerHeight + 20) {
                    refreshState = RELEASE_TO_REFRESH;
                    updateHeaderState();
                }
                break;
            case RELEASE_TO_REFRESH:
                // Caps the top padding at maxHeaderHeight, so the header is pulled down by at most
                // its own height.
                if (paddingTop > maxHeaderHeight) {
                    setHeaderPadding(maxHeaderHeight);
                } else {
                    setHeaderPadding(paddingTop);
                }
                // Dragging back under the threshold returns to PULL_TO_REFRESH; dragging back past
                // the start point returns to DONE.
                if (deltaY > 0 && deltaY < headerHeight + 20) {
                    refreshState = PULL_TO_REFRESH;
                    updateHeaderState();
                } else if (deltaY <= 0) {
                    refreshState = DONE;
                    updateHeaderState();
                }

                break;
            case REFRESHING:
                // Pulls are ignored while refreshing until reset is called.
                break;
        }

    }

    private void setHeaderPadding(int padding) {
        // Changes only the top padding; the other sides keep their values.
        headerView.setPadding(headerView.getPaddingLeft(), padding,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
    }

    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
        // The footer is removed first so the adds below never attach a second copy.
        removeFooterView(footerView);
        if (loadEnable) {
            // 有加载更多(如果数据集合为空且没有到最大加载条数，则隐藏底部的加载更多)
            if (resultSize >= 0
                    && resultSize < pageSize) {
                loadFull = true;
                footerText.setText(R.string.yb_auto_load_full);
                if (getCount() >= pageSize) {
                    addFooterView(footerView, null, false);
                }
                footerProgress.setVisibility(View.GONE);
            } else if (resultSize >= pageSize) {
                loadFull = false;
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(R.string.yb_auto_more);
                addFooterView(footerView, null, false);
            }
        }
    }

    /**
     * 更新header状态
     */
    private void updateHeaderState() {
        // With refresh disabled, the header keeps the hidden padding set in initHeader.
        if (!refreshEnable) {
            return;
        }
        switch (refreshState) {
            case DONE:
                // DONE hides the header by its full height and resets currentHeaderPadding.
                setHeaderPadding(-headerHeight);
                pullStatusText.setText(R.string.yb_auto_pull_to_refresh);
                headerView.setVisibility(View.GONE);
                frameAnimation.stop();
                currentHeaderPadding = 0;
                break;
            case PULL_TO_REFRESH:
                frameAnimation.start();
                pullStatusText.setText(R.string.yb_auto_pull_to_refresh);
                headerView.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_REFRESH:
                pullStatusText.setText(R.string.yb_auto_release_to_refresh);
                headerView.setVisibility(View.VISIBLE);
                break;
            case REFRESHING:
                // Restores the original top padding so the whole header stays visible while the
                // refresh runs.
                currentHeaderPadding = headerHeight;
                headerView.setVisibility(View.VISIBLE);
                setHeaderPadding(headerPaddingTop);
                pullStatusText.setText(R.string.yb_auto_refreshing);
                frameAnimation.start();
                break;
        }
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Measures a detached view. A positive layout height is used exactly; otherwise the height
        // is unconstrained and follows the content.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * header高度计算
     *
     * @ param distance 滑动距离
     */
    public void setHeaderHeight(int distance) {
        // Maps a drag distance onto the arrow's height, clamped to between 0 and arrowHeight. E.g.
        // headerHeight 120 (baseHeight 60) and arrowHeight 40: a distance of 80 gives 20, 200
        // gives 140 clamped to 40, -30 gives 30 and -80 gives 0. Distances from 1 to 60 keep the
        // previous value.
        int baseHeight = headerHeight / 2;
        if (distance > baseHeight) {
            if (currentHeaderPadding == arrowHeight) {
                currentHeaderPadding = arrowHeight;
            } else {
                currentHeaderPadding = (distance - baseHeight);
            }
        } else if (distance > 0) {
            currentHeaderPadding = currentHeaderPadding;
        } else if (distance > -baseHeight) {
            currentHeaderPadding = distance + baseHeight;
        } else {
            currentHeaderPadding = 0;
        }
        if (currentHeaderPadding > 0) {
            if (currentHeaderPadding > arrowHeight) {
                currentHeaderPadding = arrowHeight;
            }
        } else {
            currentHeaderPadding = 0;
        }
        if (arrowImage != null && arrowImage.getLayoutParams() != null) {
            arrowImage.getLayoutParams().height = currentHeaderPadding;
            arrowImage.requestLayout();
        }
    }


    public interface OnRefreshListener {
        /**
         * Called once for each release past the threshold.
         */
        void onRefresh();
    }

    public interface OnLoadListener {
        /**
         * Called from onScrollStateChanged when the footer comes into view at rest.
         */
        void onLoadMore();
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Read only by setResultSize, so a new value takes effect on the next setResultSize or
     * setLoadEnable call.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
