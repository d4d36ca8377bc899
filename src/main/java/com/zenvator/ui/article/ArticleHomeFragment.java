/*
 * Shows articles in tabs, one ArticleListFragment page per column, with the tab strip bound to a
 * ViewPager. On every resume, the columns cached by the user manager are compared with the pages
 * shown. When they differ, the pager is rebuilt and sent back to the first page, which picks up
 * changes saved by ArticleColumnActivity, opened from the add button. A server fetch started from
 * initListeners also rebuilds the pages if the fixed-plus-own list differs, and writes both lists
 * to the cache.
 */
package com.zenvator.ui.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.ArticleColumn;
import app.http.request.ApiRequest;
import app.article.ColumnListRequest;
import app.util.NetworkUtils;

import com.zenvator.base.BaseFragment;
import com.zenvator.library.R;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Article 资讯 模块
 *
 */
public class ArticleHomeFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ImageView addButton;
    private ViewPager viewPager;
    private ColumnPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        addButton = (ImageView) findView(R.id.iv_column_add);

        viewPager = (ViewPager) findView(R.id.viewPager);
        pagerAdapter = new ColumnPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListeners() {

        // 更新栏目信息
        ApiRequest<Map<String, ArrayList<ArticleColumn>>> request = new ColumnListRequest(getContext());
        request.setCallback(new ApiRequest.RequestCallback2<Map<String, ArrayList<ArticleColumn>>>() {
            @Override
            public void onSuccess(String requestTag, String message, Map<String, ArrayList<ArticleColumn>> response) {
                List<ArticleColumn> columns = new ArrayList<>();
                // Fixed columns come first, followed by the user's own columns, which gives the
                // page order.
                columns.addAll(response.get("stationaryColumn"));
                columns.addAll(response.get("myColumn"));
                if (!NetworkUtils.isSameList(columns, pagerAdapter.getColumns())) {
                    // Unlike onResume, this path does not reset the current page.
                    pagerAdapter.setColumns(columns);
                }
                // Cached even when the pages did not change, so the next onResume compares against
                // the server's lists.
                getUserManager().saveColumns(response.get("stationaryColumn"), response.get("myColumn"));
            }

            @Override
            public void onFailure(String requestTag, String errorMessage, int errorCode) {
                showToast(errorMessage);
            }
        });
        request.executeWithProgress(false);
    }

    @Override
    protected void initData() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 文章栏目设置
                final Intent intent = new Intent(v.getContext(), ArticleColumnActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新栏目列表
        List<ArticleColumn> columns = getUserManager().getColumns();
        if (!NetworkUtils.isSameList(columns, pagerAdapter.getColumns())) {
            pagerAdapter.setColumns(columns);
            // Jumps without animation, so the view starts from the first column of the new list.
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Holds the page list and builds one fragment per column up front in setColumns. Only the
     * current page's fragment is moved to the resumed state, as set by
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    private static class ColumnPagerAdapter extends FragmentStatePagerAdapter {
        private List<ArticleColumn> columns = new ArrayList<>();
        private List<Fragment> fragments = new ArrayList<>();

        private ColumnPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        private List<ArticleColumn> getColumns() {
            return columns;
        }

        private void setColumns(List<ArticleColumn> columns) {
            this.columns.clear();
            fragments.clear();
            // The incoming items are copied, so later changes to the caller's list do not alter
            // the pages.
            this.columns.addAll(columns);
            for (ArticleColumn column : columns) {
                Fragment fragment = new ArticleListFragment();
                Bundle bundle = new Bundle();
                // Each page receives its column as the serialized "articleColumn" argument.
                bundle.putSerializable("articleColumn", column);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columns.get(position).getColumnName();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged discard and recreate all
            // pages, so pages built for an old column list are replaced.
            return POSITION_NONE;
        }
    }
}
