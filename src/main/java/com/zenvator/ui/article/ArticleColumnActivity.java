/*
 * Lets the user choose and order their article columns in two three-column grids: their own
 * columns and the remaining ones. Tapping an item moves it to the other grid, and the own-columns
 * grid also supports drag reordering through an ItemTouchHelper. The screen first shows the
 * locally cached own columns, then replaces both grids with the server's lists and switches
 * editing on only after that. Leaving the screen uploads the own-column list when it differs from
 * the cached snapshot, and caches it locally after the upload succeeds.
 */
package com.zenvator.ui.article;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ArticleColumn;
import app.http.request.ApiRequest;
import app.article.ColumnListRequest;
import app.article.UpdateColumnRequest;
import app.util.NetworkUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.RecyclerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

/**
 * 文章栏目管理
 *
 */
public class ArticleColumnActivity extends BaseActivity {
    private View backButton;
    private RecyclerView myColumnView, moreColumnView;
    private ArticleColumnAdapter myColumnAdapter, moreColumnAdapter;
    private TextView emptyView;
    // 固定栏目
    private ArrayList<ArticleColumn> stationaryColumns = new ArrayList<>();
    // 我的文章栏目
    private ArrayList<ArticleColumn> myColumns = new ArrayList<>();
    private SimpleItemTouchHelperCallback itemTouchCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_column;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.back);
        myColumnView = findViewById(R.id.rv_my_column);
        moreColumnView = findViewById(R.id.rv_more_column);
        emptyView = findViewById(R.id.tv_empty);

        GridLayoutManager managerA = new GridLayoutManager(this, 3);
        myColumnView.setLayoutManager(managerA);
        myColumnView.addItemDecoration(new RecyclerItemDecoration(AutoLayoutUtils.scaleHeight(this, 30)));
        myColumnAdapter = new ArticleColumnAdapter(this);
        myColumnView.setAdapter(myColumnAdapter);

        GridLayoutManager managerB = new GridLayoutManager(this, 3);
        moreColumnView.setLayoutManager(managerB);
        moreColumnView.addItemDecoration(new RecyclerItemDecoration(AutoLayoutUtils.scaleHeight(this, 30)));
        moreColumnAdapter = new ArticleColumnAdapter(this);
        moreColumnView.setAdapter((moreColumnAdapter));

        // Drag handling acts only on the own-columns grid, and the callback uses that adapter as
        // its move and dismiss target.
        itemTouchCallback = new SimpleItemTouchHelperCallback(myColumnAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchCallback);
        touchHelper.attachToRecyclerView(myColumnView);
    }

    @Override
    protected void initData() {
        myColumns.addAll(getUserManager().getColumnsByType("myColumn"));
        // The adapter copies the items into its own list, so myColumns stays an unchanged snapshot
        // while the user edits.
        myColumnAdapter.addColumns(myColumns);
        emptyView.setVisibility(myColumnAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        // 获取全部文章栏目
        ApiRequest<Map<String, ArrayList<ArticleColumn>>> columnRequest = new ColumnListRequest(this);
        columnRequest.setCallback(new ApiRequest.RequestCallback2<Map<String, ArrayList<ArticleColumn>>>() {
            @Override
            public void onSuccess(String requestTag, String message, Map<String, ArrayList<ArticleColumn>> response) {
                // Everything is cleared first, so the server lists replace the cached items shown
                // earlier instead of adding to them.
                stationaryColumns.clear();
                myColumnAdapter.clear();
                moreColumnAdapter.clear();

                stationaryColumns.addAll(response.get("stationaryColumn"));
                myColumnAdapter.addColumns(response.get("myColumn"));
                moreColumnAdapter.addColumns(response.get("moreColumn"));
                // Editing is enabled only after a successful load; until then items are bound
                // disabled and back leaves without saving.
                myColumnAdapter.setEditable(true);
                moreColumnAdapter.setEditable(true);
                itemTouchCallback.setEnabled(true);
                emptyView.setVisibility(myColumnAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String requestTag, String errorMessage, int errorCode) {
                showShortToastText(errorMessage);
            }
        });
        columnRequest.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myColumnAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // removeColumn returns null for an out-of-range position, such as -1 from a holder
                // no longer laid out, and addColumn ignores null, so nothing moves in that case.
                ArticleColumn column = myColumnAdapter.removeColumn(position);
                emptyView.setVisibility(myColumnAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                moreColumnAdapter.addColumn(column);
            }
        });
        moreColumnAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                ArticleColumn column = moreColumnAdapter.removeColumn(position);
                myColumnAdapter.addColumn(column);
                // The own list has just gained an item, so the empty hint is hidden without
                // checking.
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without a successful load nothing was editable, so the screen closes without any
        // request.
        if (!myColumnAdapter.isEditable()) {
            super.onBackPressed();
        } else {
            // 更新栏目列表到后台
            if (!NetworkUtils.isSameList(myColumns, myColumnAdapter.getColumns())) {
                UpdateColumnRequest updateRequest = new UpdateColumnRequest(ArticleColumnActivity.this);
                // Ids are sent in the current display order, which includes any drag reordering.
                updateRequest.putColumnIds(myColumnAdapter.getColumns());
                // The local cache is written only after the server accepts the update; on failure
                // a toast is shown instead.
                updateRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onSuccess(String requestTag, String message, Void response) {
                        // 如果更新成功， 缓存到本地
                        getUserManager().saveColumns(stationaryColumns, myColumnAdapter.getColumns());
                    }

                    @Override
                    public void onFailure(String requestTag, String errorMessage, int errorCode) {
                        showShortToastText(errorMessage);
                    }
                });
                // In this branch the activity closes only from the request's onCancel hook, not
                // directly.
                updateRequest.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
                    @Override
                    public void onCancel() {
                        ArticleColumnActivity.super.onBackPressed();
                    }
                });
                updateRequest.executeWithProgress(true);
            } else {
                // With no own-column change, the cache is still rewritten if the freshly loaded
                // fixed columns differ from the cached ones.
                if (!NetworkUtils.isSameList(getUserManager().getColumnsByType("stationaryColumn"), stationaryColumns)) {
                    getUserManager().saveColumns(stationaryColumns, myColumnAdapter.getColumns());
                }

                super.onBackPressed();
            }
        }
    }
}
