/*
 * Pull-down header whose inflated container starts at zero height and is revealed as the list sets
 * a larger visible height. It shows a looping two-frame image animation and a status text. The
 * list calls setVisiableHeight on each drag step and setHeadStatu to switch the text. The state
 * field remembers the last status, so a repeated call with the same value returns before touching
 * the views.
 */
package com.zenvator.education.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.education.R;

public class EduHeadView extends LinearLayout {
    private LinearLayout container;
    private AnimationDrawable animDrawable = null;
    private ImageView arrowImage;
    private TextView stateText;
    /**
     * Starting at 1 means a first setHeadStatu(1) returns early, so the layout's own text stays
     * and the animation is not started by that call.
     */
    private int state = 1;

    public EduHeadView(Context context) {
        super(context);
        initView();
        initAnimation();
    }

    public EduHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // initAnimation uses arrowImage, so it must run after initView has found it.
        initAnimation();
    }

    private void initView() {
        container = (LinearLayout) View.inflate(getContext(), R.layout.edu_headview, null);
        arrowImage = (ImageView) container.findViewById(R.id.iv_head);
        stateText = (TextView) container.findViewById(R.id.tv_head_state);
        // Zero height hides the header until pulled; bottom gravity keeps its content pinned to
        // the lower edge, so it appears from the bottom as the height grows.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        addView(container, lp);
        setGravity(Gravity.BOTTOM);
    }

    private void initAnimation() {
        animDrawable = new AnimationDrawable();
        animDrawable.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_change), 100);
        animDrawable.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_normal), 100);
        // Not one-shot: the two 100 ms frames repeat in a 200 ms cycle once started.
        animDrawable.setOneShot(false);
        arrowImage.setImageDrawable(animDrawable);
    }

    public void setVisiableHeight(int height) {
        // A negative height is clamped to 0, e.g. -15 becomes 0.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
                .getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the laid-out height, which can lag behind the value just set until the next
        // layout pass.
        return container.getHeight();
    }

    public void setHeadStatu(int statu) {
        if (statu == state) {
            return;
        }
        switch (statu) {
            case 1:
                if (!animDrawable.isRunning()) {
                    animDrawable.start();
                }
                stateText.setText("下拉刷新");
                break;
            case 2:
                // Already ruled out by the early return above, so this branch always runs for 2.
                if (state != 2) {
                    if (!animDrawable.isRunning()) {
                        animDrawable.start();
                    }
                    stateText.setText("松开刷新");
                }
                break;
            case 3:
                if (!animDrawable.isRunning()) {
                    animDrawable.start();
                }
                stateText.setText("正在刷新...");
                break;
        }
        state = statu;
    }
}
