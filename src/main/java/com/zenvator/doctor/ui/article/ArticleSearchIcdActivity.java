/*
 * Lets the user check up to 10 ICD items, from a paged full list or from keyword search results,
 * starting from the list passed in the "icdList" extra and handing the selection back under the
 * same key with RESULT_OK on back. Each mode has its own refresh layout, list and adapter;
 * loadIcds picks one set by whether the keyword is empty, and the search action and clear button
 * switch which layout is visible. selectedIcds is the shared selection, matched by ICD id, and
 * after every load and every clear the rows whose id is in it are checked again so the check marks
 * follow the selection.
 */
package com.zenvator.doctor.ui.article;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import app.model.IcdItem;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.adapter.IcdSearchAdapter;
import com.zenvator.doctor.api3.IcdListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class ArticleSearchIcdActivity extends BaseActivity {

    private View icdLayout;
    private View searchResultLayout;
    private SmartRefreshLayout icdRefreshLayout;
    private SmartRefreshLayout searchRefreshLayout;
    private ListView icdList;
    private ListView searchResultList;
    private EditText searchEditText;
    private ImageView clearButton;

    private IcdSearchAdapter icdAdapter;
    private IcdSearchAdapter searchResultAdapter;
    // 已选择的诊断
    private ArrayList<IcdItem> selectedIcds = new ArrayList<>();
    /**
     * Holds the last submitted keyword, so load-more on the results repeats that search even if
     * the text box has since been edited.
     */
    private String searchKeyword = "";

    @Override
    protected void initViews() {
        setTitleRes(R.string.article_select_icd, true);
        searchEditText = findViewById(R.id.et_search);
        searchEditText.setHint(R.string.article_select_icd_hint);
        clearButton = findViewById(R.id.iv_delete);

        icdLayout = findViewById(R.id.ll_icd);
        // The ll_icd view is itself the SmartRefreshLayout; pull-to-refresh is turned off, so it
        // only pages with load-more.
        icdRefreshLayout = (SmartRefreshLayout) icdLayout;
        icdRefreshLayout.setEnableRefresh(false);
        icdList = icdRefreshLayout.findViewById(R.id.list);
        View emptyView = icdRefreshLayout.findViewById(R.id.emptyLayout);
        icdList.setEmptyView(emptyView);
        // In multiple-choice mode ListView flips an item's check before onItemClick runs, so the
        // click handler reads the new state.
        icdList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        searchResultLayout = findViewById(R.id.ll_search_icd);
        searchRefreshLayout = (SmartRefreshLayout) searchResultLayout;
        searchRefreshLayout.setEnableRefresh(false);
        searchResultList = searchRefreshLayout.findViewById(R.id.list);
        View searchResultEmptyView = searchRefreshLayout.findViewById(R.id.emptyLayout);
        searchResultList.setEmptyView(searchResultEmptyView);
        searchResultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_search_icd;
    }

    @Override
    protected void initData() {
        // The extra is cast without a check; a missing extra leaves the selection empty, and an
        // incoming list is copied in with no size limit.
        List<IcdItem> icds = (List<IcdItem>) getIntent().getSerializableExtra("icdList");
        if (icds != null) {
            selectedIcds.addAll(icds);
        }
        icdAdapter = new IcdSearchAdapter(this, false);
        icdList.setAdapter(icdAdapter);
        searchResultAdapter = new IcdSearchAdapter(this, false);
        searchResultList.setAdapter(searchResultAdapter);

        // An empty keyword sends the first load to the full list, not to the search results.
        loadIcds("", true, true);
    }

    @Override
    protected void initEvents() {
        // 清除事件监听
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also hides this button through the text watcher, and the full
                // list is checked again because the selection may have changed while searching.
                searchEditText.setText("");
                icdLayout.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
                icdList.clearChoices();
                for (int i = 0; i < icdAdapter.getCount(); i++) {
                    IcdItem icdItem = icdAdapter.getItem(i);
                    for (IcdItem item : selectedIcds) {
                        if (item.getIcdId().equals(icdItem.getIcdId())) {
                            // Adapter index i is shifted by the header count because ListView
                            // check positions include header rows.
                            icdList.setItemChecked(i + icdList.getHeaderViewsCount(), true);
                            break;
                        }
                    }
                }
            }
        });
        // 设置键盘搜索事件监听
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEditText.getText().toString();
                    // An empty keyword is ignored, so the visible list and the last keyword stay
                    // as they were.
                    if (!TextUtils.isEmpty(keyword)) {
                        searchKeyword = keyword;
                        icdLayout.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        loadIcds(searchKeyword, true, true);
                    }
                }
                // Returning false lets the editor's default handling of the action go on as well.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // 列表条目监听事件
        AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                boolean isChecked = listView.isItemChecked(position);
                IcdItem icdItem = (IcdItem) parent.getItemAtPosition(position);
                if (!isChecked) {
                    // Unchecking removes the first item with the same id; the break ends the loop
                    // straight after the removal, before the iterator is used again.
                    for (IcdItem item : selectedIcds) {
                        if (item.getIcdId().equals(icdItem.getIcdId())) {
                            selectedIcds.remove(item);
                            break;
                        }
                    }
                } else {
                    // With 10 already selected, checking an 11th is undone at once and a toast
                    // shows the limit.
                    if (selectedIcds.size() < 10) {
                        selectedIcds.add(icdItem);
                    } else {
                        listView.setItemChecked(position, false);
                        showShortToast(R.string.article_select_icd_limit);
                    }
                }
            }
        };
        icdList.setOnItemClickListener(listItemClickListener);
        searchResultList.setOnItemClickListener(listItemClickListener);
        // 加载更多事件监听
        icdRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadIcds("", false, false);
            }
        });
        // 加载更多事件监听
        searchRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadIcds(searchKeyword, false, false);
            }
        });
    }

    /**
     * Loads one page into the search set when icdName is not empty, or into the full-list set
     * otherwise. A refresh clears the items, the check marks and the no-more-data state before
     * asking for page 1.
     */
    private void loadIcds(final String icdName, final boolean isRefresh, boolean showProgress) {
        final SmartRefreshLayout refreshLayout;
        final ListView listView;
        final IcdSearchAdapter adapter;
        if (!TextUtils.isEmpty(icdName)) {
            refreshLayout = searchRefreshLayout;
            listView = searchResultList;
            adapter = searchResultAdapter;
        } else {
            refreshLayout = icdRefreshLayout;
            listView = icdList;
            adapter = icdAdapter;
        }
        if (isRefresh) {
            listView.clearChoices();
            adapter.clear();
            refreshLayout.setNoMoreData(false);
        }
        int page = 1;
        if (!isRefresh) {
            int count = adapter.getCount();
            // The page comes from rows already held, assuming 20 per page: 40 rows ask for page 3,
            // and so do 45, while 0 rows ask for page 1.
            page += count / 20;
        }
        IcdListTask icdListTask = new IcdListTask(this);
        icdListTask.setIcdQuery("", icdName, page);
        icdListTask.setCallback(new ApiRequest.RequestCallback2<List<IcdItem>>() {
            @Override
            public void onSuccess(String url, String msg, List<IcdItem> result) {
                adapter.addAll(result);
                // Load-more stays on only while the total count is at least 20; a batch shorter
                // than 20 marks the end of the data.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (result.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // After each load every row matching a selected id is checked, so rows picked
                // earlier in the other list show as checked here too.
                for (int i = 0; i < adapter.getCount(); i++) {
                    IcdItem icdItem = adapter.getItem(i);
                    for (IcdItem item : selectedIcds) {
                        if (item.getIcdId().equals(icdItem.getIcdId())) {
                            listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String url, String msg, int type) {
                showShortToastText(msg);
                // The load-more is closed as failed for refreshes too, since refresh is turned off
                // on both layouts.
                refreshLayout.finishLoadMore(false);
            }
        });
        icdListTask.executeWithProgress(showProgress);
    }

    @Override
    public void onBackPressed() {
        // Clicks never take the selection past 10, but an incoming list with more than 10 does,
        // and then back is blocked until some are unchecked.
        if (selectedIcds.size() > 10) {
            showShortToast(R.string.article_select_icd_limit);
            return;
        }
        Intent intent = new Intent();
        // The ArrayList is passed as a Serializable extra under "icdList", the same key read in
        // initData.
        intent.putExtra("icdList", selectedIcds);
        setResult(RESULT_OK, intent);
        finish();
    }
}
