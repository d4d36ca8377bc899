/*
 * Lists the user's stored articles with pull-to-refresh and load-more. Each row has a swipe menu
 * whose delete item sends a StoreRequest and removes the row on success. Rows open the text or
 * video screen for a result, and a RESULT_OK coming back triggers a full reload. loadStores pages
 * by the last item's id and store time, and its callbacks drive the refresh layout's finish and
 * no-more-data states. The adapter is created in initData, which loadStores and every listener
 * depend on.
 */
package com.zenvator.ui.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import app.model.Article;
import app.article.StoreArticleListRequest;
import app.article.StoreRequest;
import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.education.activity.EduVideoActivity;
import com.zenvator.library.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.swipemenulistview.MenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class ArticleMyStoreActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private SwipeMenuListView listView;
    private ArticleListAdapter adapter;


    @Override
    protected void initData() {
        setTitleRes(R.string.yb_my_store, true);
        adapter = new ArticleListAdapter(this);
        listView.setAdapter(adapter);
        // The first load shows a progress indicator; later pulls rely on the refresh layout's own
        // indicator.
        loadStores(true, true);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadStores(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadStores(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                // The read mark is set before the screen opens, so the row shows as read whether
                // or not the user comes back with a result.
                adapter.markArticleRead(article.getArticleId());
                Intent intent = new Intent();
                intent.putExtra("articleId", article.getArticleId());
                switch (article.getType()) {
                    case 0:
                        intent.setClass(view.getContext(), ArticleTextActivity.class);
                        break;
                    case 1:
                        intent.setClass(view.getContext(), EduVideoActivity.class);
                        intent.putExtra("id", article.getArticleId());
                        break;
                }
                // Opened for a result so onActivityResult can reload the list when the article
                // screen reports a change.
                startActivityForResult(intent, 0);
            }
        });

        // Every row gets the same single delete item with id 1, whatever its position or data
        // type.
        MenuCreator creator = new MenuCreator() {
            @Override
            public List<SwipeMenuItem> createMenuItems(int position, int dataType) {
                List<SwipeMenuItem> menuItems = new ArrayList<>();
                SwipeMenuItem deleteItem = new SwipeMenuItem();
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Width and text size go through AutoLayoutUtils scaling so the red delete button
                // matches the screen scale used by the layouts.
                deleteItem.setWidth(AutoLayoutUtils.scaleHeight(ArticleMyStoreActivity.this, 30));
                deleteItem.setTitle(getString(R.string.yb_delete));
                deleteItem.setTitleSize(AutoLayoutUtils.scaleFloat(ArticleMyStoreActivity.this, 34.0F));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setId(1);
                menuItems.add(deleteItem);
                return menuItems;
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menuItem) {
                // The article is captured as final so onSuccess removes that exact object even if
                // the list changes while the request runs.
                final Article article = adapter.getItem(position);
                StoreRequest request = new StoreRequest(ArticleMyStoreActivity.this, false);
                request.putStoreParams(article.getArticleId());
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String code, String msg, int dataCode) {
                        showShortToastText(msg);
                    }

                    @Override
                    public void onSuccess(String code, String msg, Void data) {
                        showShortToastText(msg);
                        adapter.remove(article);
                    }
                });
                request.executeWithProgress(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, and the reload starts from the first page with progress shown,
        // replacing whatever pages were loaded.
        if (resultCode == Activity.RESULT_OK) {
            loadStores(true, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_my_store;
    }

    @Override
    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (SwipeMenuListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_article_store_no_data);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    /**
     * A refresh sends no paging params, so the request asks for the first page. A load-more sends
     * the last row's id and store time. An empty list on load-more also sends none, but the rows
     * are then appended, not cleared.
     */
    private void loadStores(boolean refresh, boolean showProgress) {
        final boolean isRefresh = refresh;
        StoreArticleListRequest request = new StoreArticleListRequest(this);
        final Article article = adapter.getLastItem();
        if (!isRefresh && article != null) {
            request.putStoreListParams(article.getArticleId(), article.getStoreTime());
        }
        request.setCallback(new ApiRequest.RequestCallback2<List<Article>>() {
            @Override
            public void onFailure(String code, String msg, int dataCode) {
                showShortToastText(msg);
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String code, String msg, List<Article> articles) {
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(articles);
                // Based on the total count rather than the page size. Example: a refresh returns
                // 12, so load-more is turned off; 20 or more keeps it on.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // Example: a load-more returns 7, so the footer switches to no more data; 20
                    // keeps load-more available.
                    if (articles.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        request.executeWithProgress(showProgress);
    }
}
