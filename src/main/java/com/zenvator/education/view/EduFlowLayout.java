/*
 * A flow layout that places children from left to right and starts a new row when the next child,
 * margins included, would pass the available width. onMeasure sizes the group by its widest row
 * and the sum of its row heights, unless a dimension's spec is EXACTLY. onLayout repeats the same
 * wrapping with the measured sizes, storing the rows in allViews and their heights in
 * childHeights. It then places each child at its row's top plus its own margins. Children must
 * carry MarginLayoutParams, which the three generateLayoutParams overrides supply.
 */
package com.zenvator.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 流式布局view
 */

public class EduFlowLayout extends ViewGroup
{
    // 所有行views集合
    private List<List<View>> allViews = new ArrayList<>();
    // 记录每一行的最大高度
    private List<Integer> childHeights = new ArrayList<>();

    /**
     * Only the XML constructor exists, so the layout is meant to be inflated.
     */
    public EduFlowLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {
        // Converts params from other parents so the MarginLayoutParams casts in measure and layout
        // hold.
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {

        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Sets a provisional size that setMeasuredDimension at the end replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 记录ViewGroup的宽度和高度的实际值
        int width = 0;
        int height = 0;

        // 随着添加child,记录每一行的实际宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;

        // selfWidth is used as the wrap width whatever the mode. If it is 0, every child exceeds
        // it and each child sits on its own row.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // 测量得到每个子child的宽度和高度
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到子child的LayoutParams
            MarginLayoutParams mlp = (MarginLayoutParams) child
                    .getLayoutParams();

            // 得到子child的实际宽度和高度(包括margin)
            int childWidth = child.getMeasuredWidth() + mlp.leftMargin
                    + mlp.rightMargin;
            int childHeight = child.getMeasuredHeight() + mlp.topMargin
                    + mlp.bottomMargin;

            // 如果lineWidth+childWidth >viewGroup最大宽度，则需要换行
            if (lineWidth + childWidth > selfWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeight = childHeight;
                lineWidth = childWidth;
            } else {
                // 行宽为当前行加上child的宽度
                lineWidth += childWidth;
                // 行高为当前行最大高度
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //尾行特殊处理
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? selfWidth
                : width, (heightMode == MeasureSpec.EXACTLY) ? selfHeight
                : height);

    }

    /**
     * Returns the live list, which onLayout clears and rebuilds on every pass; a list passed to
     * the setter is cleared and refilled the same way on the next layout.
     */
    public List<List<View>> getmAllViews()
    {
        return allViews;
    }

    public void setmAllViews(List<List<View>> allViews)
    {
        this.allViews = allViews;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Both lists are rebuilt on each layout pass, so stale rows from earlier children never
        // remain.
        allViews.clear();
        childHeights.clear();
        //当前ViewGroup的宽度
        int width = getWidth();
        // 记录当前行的宽度
        int lineWidth = 0;
        // 记录当前行的高度
        int lineHeight = 0;
        // 存储每一行所有的childView
        List<View> lineViews = new ArrayList<>();

        //当前行的childView
        View child;
        int cCount = getChildCount();

        // 遍历所有的孩子
        for (int i = 0; i < cCount; i++) {
            child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果已经需要换行
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                // 记录这一行所有的View以及最大高度
                childHeights.add(lineHeight);
                //将当前行的childView保存，然后开启新的ArrayList保存下一行的childView
                allViews.add(lineViews);
                lineWidth = 0;
                lineHeight = 0;
                lineViews = new ArrayList<>();
            }
            // 叠加当前的控件宽
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            // 将当前行的childView添加到集合中
            lineViews.add(child);
        }
        //将特殊行的childView以及高度记录
        childHeights.add(lineHeight);
        allViews.add(lineViews);

        // 对所有的ViewGroup进行换行
        //当前childView的左上起点
        int left = 0;
        int top = 0;
        //所有行总数
        int lineCount = allViews.size();
        //遍历每一行
        for (int i = 0; i < lineCount; i++) {
            //当前行的所有View
            lineViews = allViews.get(i);
            //当前行的高度
            lineHeight = childHeights.get(i);
            //遍历该行的每个childView重新编排左上右下的位置
            for (int j = 0; j < lineViews.size(); j++) {
                child = lineViews.get(j);

                //判断该childView是否设置隐藏
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Bounds exclude margins. E.g. left 0, leftMargin 8 and width 50 give bounds 8 to
                // 58; with rightMargin 4 the next child starts from 62.
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                //对控件重新定位
                child.layout(cl, ct, cr, cb);

                //下一个childView的起点为当前childView的宽度加上左右Margin
                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }

            //在换行时只需要加上每行最大高度 即可,设置内边距为0
            left = 0;
            top += lineHeight;

        }


    }
}
