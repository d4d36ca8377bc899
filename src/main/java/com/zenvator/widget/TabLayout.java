/*
 * Keeps one tab per pager page. setupWithViewPager needs the pager's adapter already set; it
 * builds the tabs and hooks two listeners, so adapter changes rebuild the tabs through populate
 * and page changes mark the selected one. Each tab is a full-height, equal-weight frame holding a
 * single title, the shape getTitle relies on. Taps go to the pager, whose page listener then
 * selects the tab, and dispatchDraw draws the underline under the pager's current page.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvator.library.R;

/**
 * Row of equal-width tabs bound to a ViewPager: one tab per page, titled with the adapter's page
 * title (kept up to date when the adapter changes). A tap on a tab turns the pager to its page; the
 * selected tab is coloured and underlined. Each tab can show a red dot after its title.
 */
public class TabLayout extends LinearLayout implements View.OnClickListener {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final GradientDrawable dot = new GradientDrawable();
    private final ColorStateList textColors;
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int primary = getResources().getColor(R.color.colorPrimary);
        // The selected state must come first: the empty state set matches every state, so anything
        // listed after it would never apply.
        textColors = new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {primary, getResources().getColor(R.color.yb_black)});
        indicatorPaint.setColor(primary);
        indicatorHeight = (int) (2 * density);
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        // Explicit bounds are needed because setCompoundDrawables draws the dot at the bounds it
        // already has; with density 3 it is 18 by 18 px.
        dot.setBounds(0, 0, (int) (6 * density), (int) (6 * density));
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                populate();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populate();
    }

    /** One tab per page; tabs that already exist keep their dot. */
    private void populate() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Surplus tabs go from the end. A new tab is then appended only when i reaches the child
        // count, so with 3 tabs and 5 pages, tabs 3 and 4 are built and tabs 0 to 2 keep their
        // dots.
        while (getChildCount() > adapter.getCount()) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == getChildCount()) {
                TextView title = new TextView(getContext());
                title.setTextColor(textColors);
                title.setCompoundDrawablePadding(indicatorHeight * 2);
                FrameLayout tab = new FrameLayout(getContext());
                tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                tab.setOnClickListener(this);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            getTitle(i).setText(adapter.getPageTitle(i));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private TextView getTitle(int position) {
        return (TextView) ((ViewGroup) getChildAt(position)).getChildAt(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Selecting the frame also selects its title, which then takes the primary colour from
            // textColors.
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    public void onClick(View tab) {
        viewPager.setCurrentItem(indexOfChild(tab));
    }

    public void setTabRedDot(boolean visible, int position) {
        getTitle(position).setCompoundDrawables(null, null, visible ? dot : null, null);
    }

    public boolean isDotVisible(int position) {
        // Index 2 is the end (right) drawable, where setTabRedDot puts the dot.
        return getTitle(position).getCompoundDrawables()[2] != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips drawing before setup, or while the current item has no tab yet. Drawn after the
        // children, the bar spans the current tab along the bottom edge.
        if (viewPager != null && viewPager.getCurrentItem() < getChildCount()) {
            View tab = getChildAt(viewPager.getCurrentItem());
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
