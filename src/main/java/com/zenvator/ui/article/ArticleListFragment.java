/*
 * Shows a paged list of articles for the column passed in the fragment arguments, with
 * pull-to-refresh and load-more. For columns "1" and "2", the first four or fewer results of a
 * refresh go into a looping banner pager in the list header instead of the list. loadArticles
 * turns the last list item into the paging cursor and fills both the list adapter and
 * BannerAdapter from one response. PageChangeListener keeps the banner indicator in step with the
 * pager and jumps off the wrap-around pages. initListeners depends on listView from initViews, and
 * loadArticles depends on column and adapter from initListeners.
 */
package com.zenvator.ui.article;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Article;
import app.model.ArticleColumn;
import app.article.ColumnArticleListRequest;

import app.http.request.ApiRequest;
import app.util.ImageLoader;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseFragment;
import com.zenvator.education.activity.EduVideoActivity;
import com.zenvator.library.R;
import com.zenvator.widget.CircleFlowIndicator;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private View bannerView;
    private ViewPager bannerPager;
    private CircleFlowIndicator bannerIndicator;
    private BannerAdapter bannerAdapter;
    private ArticleListAdapter adapter;
    /**
     * Read from the "articleColumn" argument; its id picks the server column and decides whether
     * the banner is used.
     */
    private ArticleColumn column;
    private LayoutInflater inflater;

    @Override
    protected void initData() {
        bannerPager.addOnPageChangeListener(new PageChangeListener());
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadArticles(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadArticles(true, false);
            }
        });
        // The list has a header, and parent.getItemAtPosition accounts for it, so position maps to
        // the right article.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                openArticle(article);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_refresh_list;
    }

    @Override
    protected void initListeners() {
        // Creating the adapter here, before the first loadArticles, matters because loadArticles
        // reads adapter.getLastItem().
        column = (ArticleColumn) getArguments().get("articleColumn");
        adapter = new ArticleListAdapter(getContext());
        listView.setAdapter(adapter);
        loadArticles(true, true);
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(getContext());

        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        listView = (ListView) findView(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);

        // Inflated against listView for layout params only; it is not attached until it is wrapped
        // in bannerParent below.
        bannerView = inflater.inflate(R.layout.article_banner, listView, false);
        bannerPager = (ViewPager) bannerView.findViewById(R.id.vp_banner);
        bannerIndicator = (CircleFlowIndicator) bannerView.findViewById(R.id.cfi_banner);
        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        AutoLayoutUtils.layoutView(bannerView);
        // The banner starts hidden so the header takes no height until a refresh for a banner
        // column returns at least one article.
        bannerView.setVisibility(View.GONE);
        // The banner is wrapped in a LinearLayout with AbsListView.LayoutParams because a ListView
        // header needs those params; hiding bannerView then collapses the header.
        LinearLayout bannerParent = new AutoLinearLayout(getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        bannerParent.setLayoutParams(layoutParams);
        bannerParent.addView(bannerView);
        // Passing false for isSelectable makes header taps produce no item click, so the list
        // click listener only sees Article rows.
        listView.addHeaderView(bannerParent, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume so read marks set in openArticle show once the user returns from
        // the opened article.
        adapter.reloadReadIds();
    }

    /**
     * refresh=true restarts from the first page; false asks for the page after the current last
     * item. showProgress is only passed on to executeWithProgress.
     */
    private void loadArticles(final boolean refresh, boolean showProgress) {
        ColumnArticleListRequest request = new ColumnArticleListRequest(getContext());
        final Article article = adapter.getLastItem();
        // An empty list is treated like a refresh: blank id and time ask for the first page even
        // on a load-more.
        if (refresh || article == null) {
            request.putColumnArticleParams(column.getColumnId(), "", "");
        } else {
            // The cursor is the last shown article's id and effect time, so the server continues
            // after it.
            request.putColumnArticleParams(column.getColumnId(), article.getArticleId(), article.getEffectTime());
        }
        request.setCallback(new ApiRequest.RequestCallback2<List<Article>>() {
            @Override
            public void onFailure(String code, String msg, int dataCode) {
                showToast(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String code, String msg, List<Article> articles) {
                int size = articles.size();
                // Uses the same condition as the request, so the list is cleared whenever a first
                // page was requested.
                if (refresh || article == null) {
                    adapter.clear();
                    if ("1".equals(column.getColumnId()) || "2".equals(column.getColumnId())) {
                        // the first articles (at most 4) go to the banner instead of the list
                        int bannerSize = Math.min(size, 4);
                        List<Article> banners = new ArrayList<>();
                        for (int i = 0; i < bannerSize; i++) {
                            banners.add(articles.get(i));
                        }
                        // Clears the old pages before setBanners so no stale banner views stay in
                        // the pager.
                        bannerPager.removeAllViews();
                        if (!banners.isEmpty()) {
                            bannerAdapter.setBanners(banners);
                            if (bannerAdapter.getCount() > 1) {
                                // Page 0 is the wrapped copy of the last banner, so item 1 is the
                                // first real banner; with one banner there is no wrapping and page
                                // 0 is used.
                                bannerPager.setCurrentItem(1, false);
                            }
                            bannerIndicator.setCount(banners.size());
                            bannerIndicator.setSeletion(0);
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            bannerView.setVisibility(View.GONE);
                        }
                        // Removes the banner articles so they are not shown twice; this runs after
                        // the cursor logic and does not change size.
                        articles.removeAll(banners);
                    }
                }
                adapter.addAll(articles);
                // size is counted before banners are removed. Example: 20 come back and 4 go to
                // the banner, so 16 are listed and load-more stays on; 19 turns it off.
                refreshLayout.setEnableLoadMore(size >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    if (size < 20) {
                        // A short page means the server has no more, so the footer shows the
                        // no-more-data state instead of loading again.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        request.executeWithProgress(showProgress);
    }

    /**
     * Builds one view per banner page when banners are set and hands the same views back from
     * instantiateItem, so pages are not re-inflated while swiping.
     */
    private class BannerAdapter extends PagerAdapter {
        private List<Article> banners = new ArrayList<>();
        private List<View> bannerViews = new ArrayList<>();

        /**
         * Example with banners a, b, c: pages become [c, a, b, c, a] and getCount is 5. A single
         * banner gets no copies and the pager shows one page.
         */
        private void setBanners(List<Article> articles) {
            banners.clear();
            bannerViews.clear();
            if (articles != null && !articles.isEmpty()) {
                banners.addAll(articles);
                // wrap with copies of the last and first page so the pager can loop
                if (articles.size() > 1) {
                    banners.add(0, articles.get(articles.size() - 1));
                    banners.add(articles.get(0));
                }
            }
            for (int i = 0; i < banners.size(); i++) {
                View view = inflater.inflate(R.layout.item_article_banner, bannerPager, false);
                // The view id holds the page index so the shared click handler can find its
                // article in banners.
                view.setId(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Article article = banners.get(v.getId());
                        openArticle(article);
                    }
                });
                Article article = banners.get(i);
                ((TextView) view.findViewById(R.id.banner_title)).setText(article.getTitle());
                // The video badge is shown only for type 1, the same type openArticle sends to the
                // video screen.
                view.findViewById(R.id.banner_video).setVisibility(article.getType() == 1 ? View.VISIBLE : View.GONE);
                ImageLoader.display((ImageView) view.findViewById(R.id.banner_img), article.getBigPicture(), R.drawable.yb_article_default);
                bannerViews.add(view);
            }
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = bannerViews.get(position);
            container.addView(view);
            return view;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which
         * setBanners needs because it replaces all the views.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Works with the n+2 page layout from setBanners, where pages 0 and n+1 are copies of the last
     * and first banner.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Last selected pager position, which the next idle state uses to decide whether to jump.
         */
        private int currentPosition;

        // jumps from the wrapping copies back to the real pages once scrolling stops
        @Override
        public void onPageScrollStateChanged(int state) {
            // Example with 3 banners (count 5): stopping on page 4 jumps to 1, which is the same
            // banner. Stopping on page 0 jumps to 3. The jumps have no animation, so the loop
            // looks seamless.
            if (state == ViewPager.SCROLL_STATE_IDLE && bannerAdapter.getCount() > 1) {
                if (currentPosition == bannerAdapter.getCount() - 1) {
                    bannerPager.setCurrentItem(1, false);
                }
                if (currentPosition == 0) {
                    bannerPager.setCurrentItem(bannerAdapter.getCount() - 2, false);
                }
            }
        }

        /**
         * Maps pager positions to indicator dots. Example with 3 dots: position 0 gives dot 2,
         * position 4 gives dot 0, and position 2 gives dot 1.
         */
        @Override
        public void onPageSelected(int position) {
            int pagerIndex;
            int indicatorSize = bannerIndicator.getCount();
            if (position == 0) {
                pagerIndex = indicatorSize - 1;
            } else if (position == indicatorSize + 1) {
                pagerIndex = 0;
            } else {
                pagerIndex = position - 1;
            }
            bannerIndicator.setSeletion(pagerIndex);
            currentPosition = position;
        }
    }

    /**
     * Used by both list rows and banner pages. It marks the article read before leaving. Type 0
     * opens the text screen, and type 1 opens the video screen with the id also passed as "id".
     */
    private void openArticle(Article article) {
        adapter.markArticleRead(article.getArticleId());
        Intent intent = new Intent();
        intent.putExtra("articleId", article.getArticleId());
        switch (article.getType()) {
            case 0:
                intent.setClass(getContext(), ArticleTextActivity.class);
                break;
            case 1:
                intent.setClass(getContext(), EduVideoActivity.class);
                intent.putExtra("id", article.getArticleId());
                break;
        }
        startActivity(intent);
    }
}
