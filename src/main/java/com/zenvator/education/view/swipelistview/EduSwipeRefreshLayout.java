/*
 * Vertical pull-to-refresh container holding exactly two children: child 0 is the header and child
 * 1 the content, laid out currentOffset below the top padding with the header directly above it.
 * onInterceptTouchEvent claims a gesture once the finger moves down past the touch slop while the
 * content cannot scroll up. onTouchEvent then moves both children with the finger and switches
 * between NORMAL and LOOSEN at refreshTriggerDistance. Releasing in LOOSEN animates the content to
 * headerHeight and calls onRefresh; any other release posts a delayed animation back to the
 * original offset, and cancelRefresh ends a refresh the same way. Animations, runnables and
 * listeners all share fromOffset, currentOffset and refreshState.
 */
package com.zenvator.education.view.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

public class EduSwipeRefreshLayout extends ViewGroup {

    private static final String TAG = EduSwipeRefreshLayout.class.getSimpleName();

    public interface OnRefreshListener {
        /**
         * Callback order: onPullStart when a drag is claimed, onPullReleaseReady on crossing the
         * trigger, onRefresh on releasing past it, onPullReset when dropping back under the
         * trigger or when cancelRefresh runs.
         */
        void onPullStart();

        void onPullReleaseReady();

        void onRefresh();

        void onPullReset();
    }

    /**
     * property
     */
    private int touchSlop;
    /**
     * Duration of both the reset and refresh animations, taken from the platform's medium
     * animation time.
     */
    private int animDuration;
    /**
     * listener to call when refresh
     */
    private OnRefreshListener refreshListener;
    /**
     * header view
     */
    private View headerView;
    /**
     * original absolute offset of {@link #targetView}, computed in
     * {@link #ensureTarget()}
     */
    int originalOffset;
    /**
     * target view, the traditional top view, can NOT be null
     */
    View targetView;
    /**
     * current top of target view
     */
    int currentOffset;
    /**
     * touch trigger
     */
    boolean consumeTouch;
    /**
     * Start position of the running animation, written by animateToStart or animateToRefresh and
     * read on every frame by the matching Animation.
     */
    int fromOffset;
    /**
     * height of {@link #headerView}, which is always located above the
     * current top of target view.
     */
    int headerHeight;
    /**
     * Shared by both animations; a factor of 2 slows the end of the motion more than the default.
     */
    private final DecelerateInterpolator interpolator;
    private boolean refreshing = false;
    /**
     * -1 means not yet known. onMeasure sets it to the header height the first time it finds the
     * header, and ensureTarget fills it only while it is still -1.
     */
    private float refreshTriggerDistance = -1;
    /**
     * Set when a runnable starts an animation and cleared only by the next ACTION_DOWN, so until
     * then both touch methods refuse events.
     */
    private boolean refreshAnimating;
    /**
     * current pointer id
     */
    private int activePointerId = INVALID_POINTER;

    /**
     * Reads android:enabled, found at index 0 of the styled attributes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.enabled};

    private static final int INVALID_POINTER = -1;

    /**
     * y of the initial down event
     */
    private float initialDownY;

    /**
     * detect current motion event, update before handle
     */
    private float lastMotionY;
    /**
     * Returned from onInterceptTouchEvent, so once it is true the rest of the gesture goes to
     * onTouchEvent instead of the child.
     */
    private boolean isBeingDragged;

    /**
     * the state of refreshing head
     */
    RefreshState refreshState = RefreshState.NORMAL;

    /**
     * NORMAL means pulled less than the trigger distance, LOOSEN beyond it so a release refreshes,
     * and REFRESHING is entered when the refresh animation ends; in REFRESHING every touch is
     * refused until the reset listener restores NORMAL.
     */
    enum RefreshState {
        NORMAL, LOOSEN, REFRESHING
    }

    /**
     * Reset animation
     * - restore animate value, update view pos
     * - can ignore animate
     */
    private final Animation resetAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime,
                                        Transformation t) {
            // Interpolates from fromOffset toward originalOffset; if the two are equal the target
            // is 0 rather than originalOffset. Example: from 200 to 0 at interpolated time 0.5
            // gives 100.
            int targetTop = 0;
            if (fromOffset != originalOffset) {
                targetTop = fromOffset
                        + (int) ((originalOffset - fromOffset) * interpolatedTime);
            }
            // offsetTopAndBottom moves by a delta, so the absolute target is turned into a
            // difference from the current top; the clamp keeps the new top at 0 or below the
            // layout's top edge.
            int offset = targetTop - targetView.getTop();
            final int currentTop = targetView.getTop();
            if (offset + currentTop < 0) {
                offset = 0 - currentTop;
            }
            setTargetOffsetTopAndBottom(offset);
        }
    };

    /**
     * Start refreshing animation時のアニメーション
     */
    private final Animation refreshAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime,
                                        Transformation t) {
            int targetTop = 0;
            // Same scheme toward headerHeight, leaving the header fully shown at the end, e.g.
            // from 300 with header 150 at time 0.4 gives 300 + (int)(-60) = 240.
            if (fromOffset != headerHeight) {
                targetTop = (fromOffset + (int) ((headerHeight - fromOffset) * interpolatedTime));
            }
            int offset = targetTop - targetView.getTop();
            final int currentTop = targetView.getTop();
            if (offset + currentTop < 0) {
                offset = 0 - currentTop;
            }
            setTargetOffsetTopAndBottom(offset);
        }
    };

    /**
     * base class for a simple animation listener
     */
    class EmptyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Reset Animation start after listener
     */
    private final Animation.AnimationListener resetListener = new EmptyAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // When the reset ends, consumeTouch false lets the content's touch listener stop
            // swallowing its events again.
            currentOffset = 0;
            refreshState = RefreshState.NORMAL;
            consumeTouch = false;
        }
    };

    /**
     * Refresh Animation start after listener
     */
    private final Animation.AnimationListener refreshingListener = new EmptyAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // From here both touch methods return false until a reset animation finishes.
            currentOffset = headerHeight;
            refreshState = RefreshState.REFRESHING;
        }
    };

    /**
     * notify to target view with animation
     */
    private final Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            // Animates from the current top (offset plus top padding) back toward originalOffset,
            // then notifies the listener; cancelRefresh runs this directly rather than posting it.
            refreshAnimating = true;
            animateToStart(currentOffset + getPaddingTop(), resetListener);
            if (refreshListener != null) {
                refreshListener.onPullReset();
            }
        }
    };

    /**
     * scroll to the display header window with animation
     */
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshAnimating = true;
            animateToRefresh(
                    currentOffset + getPaddingTop(),
                    refreshingListener);
        }
    };

    /**
     * once touch release, auto reset after delay time
     */
    private final Runnable delayedResetRunnable = new Runnable() {
        @Override
        public void run() {
            // Same animation as the reset runnable but without the onPullReset callback;
            // scheduleReset posts it 300 ms after a release.
            refreshAnimating = true;
            animateToStart(
                    currentOffset + getPaddingTop(),
                    resetListener);
        }
    };

    public EduSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public EduSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum downward travel in pixels before a drag is claimed.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        interpolator = new DecelerateInterpolator(2f);
        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // Defaults to enabled when the attribute is absent.
        setEnabled(a.getBoolean(0, true));
        a.recycle();
    }

    /**
     * Ignoring the request means a child can never stop this layout from intercepting;
     * canChildScrollUp in the touch methods is what leaves scrolled content to the child.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // not support, we will handle touch events of this view and when
        // decide to completely release,
        // the target view of this layout will request disallow itself
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dropping pending runnables keeps a posted animation from running after the view is
        // attached again.
        removeCallbacks(delayedResetRunnable);
        removeCallbacks(resetRunnable);
        removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes queued animations so none starts on a view that is no longer in a window.
        removeCallbacks(resetRunnable);
        removeCallbacks(delayedResetRunnable);
        removeCallbacks(refreshRunnable);
    }

    private void animateToStart(int from, Animation.AnimationListener listener) {
        fromOffset = from;
        // reset() lets the same Animation instance play again from its start; fromOffset must be
        // set first because applyTransformation reads it on the first frame.
        resetAnimation.reset();
        resetAnimation.setDuration(animDuration);
        resetAnimation.setAnimationListener(listener);
        resetAnimation.setInterpolator(interpolator);
        targetView.startAnimation(resetAnimation);
    }

    private void animateToRefresh(int from, Animation.AnimationListener listener) {
        fromOffset = from;
        refreshAnimation.reset();
        refreshAnimation.setDuration(animDuration);
        refreshAnimation.setAnimationListener(listener);
        refreshAnimation.setInterpolator(interpolator);
        targetView.startAnimation(refreshAnimation);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Only records the flag and, on a change, makes sure the target is known; it neither moves
        // views nor starts animations.
        if (this.refreshing != refreshing) {
            ensureTarget();
            this.refreshing = refreshing;
        }
    }

    private void ensureTarget() {
        // Don't bother getting the parent height if the parent hasn't been
        // laid out yet.
        if (targetView == null) {
            // Child 1 is cached as the target the first time, given a touch listener that swallows
            // its touches while consumeTouch is true, and originalOffset is its top plus padding.
            if (getChildCount() > 2 && !isInEditMode()) {
                throw new IllegalStateException(
                        "SwipeRefreshLayout can only host two children");
            }
            // Index 1 because child 0 is the header picked up in onMeasure.
            targetView = getChildAt(1);
            targetView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return consumeTouch;
                }
            });
            originalOffset = targetView.getTop() + getPaddingTop();
        }
        if (refreshTriggerDistance == -1) {
            // Fallback trigger distance is the smaller of 60% of the parent's height and 120 dp,
            // e.g. an 800 px parent at density 2 gives min(480, 240) = 240. It is skipped while
            // the parent has no height yet.
            if (getParent() != null && ((View) getParent()).getHeight() > 0) {
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                // refresh trigger distance is either 120 dp or 0.6f of parent
                // view height
                refreshTriggerDistance = (int) Math.min(
                        ((View) getParent()).getHeight() * 0.6f,
                        120 * metrics.density);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // With fewer than two children nothing is placed, though onMeasure already throws in that
        // case.
        if (getChildCount() == 0 || getChildCount() == 1) {
            return;
        }
        final View childView = getChildAt(1);
        final int childLeft = getPaddingLeft();
        // The content top follows currentOffset, so a layout pass keeps the pulled or refreshing
        // position instead of snapping back; the header's bottom is the content's top.
        final int childTop = currentOffset + getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        childView.layout(childLeft, childTop, childLeft + childWidth, childTop
                + childHeight);
        headerView.layout(childLeft, childTop - headerHeight, childLeft
                + childWidth, childTop);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is taken and measured only on the first pass, fixing headerHeight and making
        // it the trigger distance; later passes reuse that height. The content is measured exactly
        // to this view's size minus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() <= 1) {
            throw new IllegalStateException(
                    "SwipeRefreshLayout must have the headerview and contentview");
        }
        if (getChildCount() > 2 && !isInEditMode()) {
            throw new IllegalStateException(
                    "SwipeRefreshLayout can only host two children");
        }
        if (headerView == null) {
            headerView = getChildAt(0);
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerHeight = headerView.getMeasuredHeight();
            refreshTriggerDistance = headerHeight;
        }
        View contentView = getChildAt(1);
        contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth()
                - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight()
                        - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
    }

    public boolean canChildScrollUp() {
        // True when the content is not at its top. Below API 14 a list counts as scrolled if its
        // first visible position is past 0 or its first child sits above its top padding, and
        // other views use scrollY; from API 14 canScrollVertically(-1) asks about scrolling up.
        if (Build.VERSION.SDK_INT < 14) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return targetView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(targetView, -1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        final int action = MotionEventCompat.getActionMasked(ev);
        // A new finger down clears refreshAnimating, so the user can take hold again even
        // mid-animation; any other event while it is set is ignored.
        if (refreshAnimating && action == MotionEvent.ACTION_DOWN) {
            refreshAnimating = false;
        }
        // Returning false leaves the whole gesture to the child while disabled, animating,
        // refreshing, or while the content can still scroll up.
        if (!isEnabled() || refreshAnimating || canChildScrollUp()
                || refreshState == RefreshState.REFRESHING) {
            // the inner view refresh state is down，return; or disabled；or animating；or can scroll up(cannot pull down; 下拉を許可されません);
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = lastMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == INVALID_POINTER) {
                    Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Only downward travel counts, measured from the down point: with slop 16 and a
                // down at y 100, dragging starts at y 117.
                if ((y - initialDownY) > touchSlop) {
                    lastMotionY = y;
                    isBeingDragged = true;
                    if (refreshListener != null) {
                        refreshListener.onPullStart();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }
        // Once true, this layout takes over the gesture and the child receives a cancel.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        if (refreshAnimating && action == MotionEvent.ACTION_DOWN) {
            refreshAnimating = false;
        }
        // Returning false on ACTION_DOWN means this view gets no more events for that gesture.
        if (!isEnabled() || refreshAnimating || canChildScrollUp()
                || refreshState == RefreshState.REFRESHING) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = lastMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // The new finger becomes active, but initialDownY is kept, so pull distance is
                // still measured from the first down point.
                lastMotionY = MotionEventCompat.getY(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;

            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Total travel since the down event, not a per-event delta; moveSpinner maps it to
                // an absolute position.
                final float scrollTop = y - initialDownY;
                if (!isBeingDragged && scrollTop > touchSlop) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    // Crossing the trigger from NORMAL enters LOOSEN and notifies once; falling
                    // back below it from LOOSEN returns to NORMAL and calls onPullReset.
                    if (scrollTop > refreshTriggerDistance) {
                        if (refreshState == RefreshState.NORMAL) {
                            refreshState = RefreshState.LOOSEN;
                            if (refreshListener != null) {
                                refreshListener.onPullReleaseReady();
                            }
                        }
                        moveSpinner((int) scrollTop);
                    } else {
                        if (refreshState == RefreshState.LOOSEN) {
                            refreshState = RefreshState.NORMAL;
                            if (refreshListener != null) {
                                refreshListener.onPullReset();
                            }
                        }
                        moveSpinner((int) scrollTop);
                        // Moving up while the content is back at the top padding cancels a pending
                        // delayed reset.
                        if (lastMotionY > y
                                && targetView.getTop() == getPaddingTop()) {

                            // if move down and touch event is hanging on the
                            // top
                            // of container, this will cancel reset animate
                            removeCallbacks(delayedResetRunnable);
                        }
                    }
                    lastMotionY = y;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
                // The pull position is left as is on release; either the refresh animation or the
                // delayed reset moves it.
                if (refreshState == RefreshState.LOOSEN) {
                    triggerRefresh();
                } else {
                    scheduleReset();
                }
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                return false;
            case MotionEvent.ACTION_CANCEL:
                scheduleReset();
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                return false;
        }
        return true;
    }

    private void triggerRefresh() {
        // Pending delayed resets are dropped first so they cannot pull the content back, then the
        // content animates to headerHeight and consumeTouch blocks its own touches until the reset
        // listener clears it.
        removeCallbacks(delayedResetRunnable);
        refreshRunnable.run();
        setRefreshing(true);
        consumeTouch = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void cancelRefresh() {
        // Runs the reset right away on the calling thread, and it starts a view animation, so call
        // it from the UI thread; NORMAL and touch handling return when the animation ends.
        resetRunnable.run();
    }

    private void moveSpinner(int overScrollTop) {
        // Up to the trigger the content follows the pull one to one; beyond it only half the extra
        // distance applies. Example: trigger 150 and pull 250 give extra 100, pad 50, top 200. A
        // negative pull clamps to top 0.
        final int offsetTopY = targetView.getTop();
        if (overScrollTop > refreshTriggerDistance) { // the view is over pull
            int extraMove = (int) (overScrollTop - refreshTriggerDistance);
            int extraPad = extraMove / 2;
            // the over scroll distance is - 1/2;
            int adjustPad = (int) refreshTriggerDistance + extraPad;
            int newOffsetY = adjustPad - offsetTopY;
            setTargetOffsetTopAndBottom(newOffsetY);
            return;
        }
        if (overScrollTop < 0) {
            overScrollTop = 0;
        }
        int newOffsetY = overScrollTop - offsetTopY;
        setTargetOffsetTopAndBottom(newOffsetY);
    }

    /**
     * update target offset pos
     *
     * @param offset amount to move the target and header views by
     */
    final void setTargetOffsetTopAndBottom(int offset) {
        // Both children move by the same delta so the header stays on top of the content;
        // currentOffset records the new top for the next onLayout.
        targetView.offsetTopAndBottom(offset);
        headerView.offsetTopAndBottom(offset);
        currentOffset = targetView.getTop();
        invalidate();
    }

    private void scheduleReset() {
        // Replaces any queued delayed reset so only one is pending; the content springs back 300
        // ms after release unless a refresh starts or an upward drag at the top cancels it.
        removeCallbacks(delayedResetRunnable);
        postDelayed(delayedResetRunnable, 300);
    }

    private void onPointerUp(MotionEvent ev) {
        // When the active finger lifts, tracking moves to another pointer: index 1 if the lifted
        // one was index 0, otherwise index 0.
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }
}
