/*
 * Footer row for a list that shows either a progress bar or a hint text, and can be stretched by a
 * bottom margin on its content while the user drags. The constructor inflates the layout, adds it
 * at the bottom of this LinearLayout and caches three children. Later calls switch which of the
 * bar and hint is visible, change the hint text, read or set the content's bottom margin, or
 * collapse the content to zero height. hideContent and showContent install LinearLayout params,
 * which is the type the margin methods cast to.
 */
package com.zenvator.education.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.education.R;

public class EduFootView extends LinearLayout {
    private Context context;
    private LinearLayout contentContainer;
    private View contentView;
    private ProgressBar progressBar;
    private TextView hintTextView;

    public EduFootView(Context context) {
        super(context);
        initView(context);
    }

    public EduFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated with a null root, so its root's own layout params are not
        // applied; the lines below supply full width, wrap height and bottom gravity instead.
        contentContainer = (LinearLayout) View.inflate(this.context, R.layout.edu_footview, null);
        this.addView(contentContainer);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        contentContainer.setLayoutParams(lp);
        contentView = contentContainer.findViewById(R.id.xlistview_footer_content);
        progressBar = (ProgressBar) contentContainer.findViewById(R.id.xlistview_footer_progressbar);
        hintTextView = (TextView) contentContainer.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Any value other than 3 shows the hint and hides the bar. INVISIBLE keeps the hidden view's
     * space, so switching does not change the footer's height. Only 1 and 2 set a hint text, so
     * any other value leaves the previous text in place.
     */
    public void setFootState(int statu) {
        if (statu == 3) {
            progressBar.setVisibility(View.VISIBLE);
            hintTextView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            hintTextView.setVisibility(View.VISIBLE);
        }
        switch (statu) {
            case 1:
                hintTextView.setText("上拉加载更多");
                break;
            case 2:
                hintTextView.setText("松开加载更多");
                break;
        }
    }

    public int getBottomMargin() {
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    /**
     * A negative height is ignored and keeps the previous margin; zero is accepted and removes the
     * stretch.
     */
    public void setBottomMargin(int height) {
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * New params have zero height and no margin, so any bottom margin set earlier is dropped too;
     * showContent likewise resets the margin to zero.
     */
    public void hideContent() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        contentView.setLayoutParams(layoutParams);
    }

    public void showContent() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
    }
}
