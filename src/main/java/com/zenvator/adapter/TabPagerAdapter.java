/*
 * Keeps a list of Tab records, each a title and a prebuilt view, and hands those same views to the
 * ViewPager. instantiateItem attaches the tab's view to the container and returns the view itself
 * as the page key, which isViewFromObject then compares by identity. destroyItem detaches the view
 * again.
 */
package com.zenvator.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over plain views, one page per tab in the order addTab was called; the tab titles are the
 * page titles.
 */
public class TabPagerAdapter extends PagerAdapter {

    public static class Tab {
        private final String title;
        private final View view;

        private Tab(String title, View view) {
            this.title = title;
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Tabs are only ever appended, so a tab's position stays fixed once it is added.
     */
    private final List<Tab> tabs = new ArrayList<>();

    public void addTab(String title, View view) {
        tabs.add(new Tab(title, view));
        notifyDataSetChanged();
    }

    public Tab getTab(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = tabs.get(position).view;
        // A view can have only one parent, so destroyItem has to remove it before the pager
        // instantiates this page again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
