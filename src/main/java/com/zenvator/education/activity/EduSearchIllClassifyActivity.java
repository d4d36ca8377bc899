/*
 * Lets the user pick up to ten disease (ICD) entries from two paged lists: a browse list filled by
 * requests with an empty icdName, and a search list filled by requests with the typed keyword.
 * Both lists share one checked-id map held statically by SelectableAdapter, and every toggle also
 * updates selectedIlls, which is seeded from the launching Intent. requestIllPage sends each page
 * request, and its success callback picks the list by whether icdName is empty. Paging state lives
 * in browsePage, searchPage and lastKeyword. Leaving through the title back button or the hardware
 * back key returns selectedIlls under the same extra key it was read from.
 */
package com.zenvator.education.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.e.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.a.SelectableAdapter;
import com.zenvator.education.b.ArticleClassifyData;
import com.zenvator.education.b.ArticleClassifyData.IcdItem;
import com.zenvator.education.f.IllSearchRequest;
import com.zenvator.education.utils.NetworkUtils;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.widget.OnItemCheckListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both EduRefreshListView instances register this same object as their load listener in
 * bindListeners, so onLoadMore must work out from visibility which list asked for more.
 */
public class EduSearchIllClassifyActivity extends EducationActivity implements EduRefreshListView.OnLoadListener {

    private Context appContext;
    private Button backButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView emptyText;
    private FrameLayout resultContainer;
    private RelativeLayout failureLayout, successLayout;
    private TextView failureText;

    private EduRefreshListView browseListView;
    private SelectableAdapter browseAdapter;
    private List<IcdItem> browseResults;
    /**
     * Holds ids of already selected entries, seeded in initData; the listeners read the map
     * through SelectableAdapter.getCheckedMap rather than through these fields.
     */
    private Map<String, Boolean> checkedBrowse = new HashMap<>();

    private EduRefreshListView searchListView;
    private SelectableAdapter searchAdapter;
    private List<IcdItem> searchResults;
    private Map<String, Boolean> checkedSearch = new HashMap<>();

    /**
     * Next browse page to request: it starts at 1 and is incremented after each successful browse
     * response. Page 1 replaces the list and later pages append to it.
     */
    private int browsePage = 1;
    private int searchPage = 1;
    private String keyword;
    /**
     * Keyword of the last successful search; compared with the current keyword to decide whether
     * searchPage must restart at 1.
     */
    private String lastKeyword;
    /**
     * The selection handed back to the caller; the add path in the check listeners keeps it free
     * of duplicate icd ids.
     */
    private List<IcdItem> selectedIlls;

    private IllSearchRequest illRequest;

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_search_ill_classify;
    }

    @Override
    public void initViews() {
        setTitleWithBack("选择相关疾病", true);
        backButton = (Button) findViewById(R.id.btnTitleBack);
        searchEdit = (EditText) findViewById(R.id.et_Search_ill);
        clearButton = (ImageView) findViewById(R.id.iv_Search_ill_Delete);
        browseListView = (EduRefreshListView) findViewById(R.id.lv_Search_ill);
        searchListView = (EduRefreshListView) findViewById(R.id.lv_Search_illByIcdName);
        emptyText = (TextView) findViewById(R.id.tv_Search_ill_Null);
        resultContainer = (FrameLayout) findViewById(R.id.fl_container);
        failureLayout = (RelativeLayout) findViewById(R.id.rl_load_failure_layout);
        failureText = (TextView) findViewById(R.id.tv_load_failure);
        successLayout = (RelativeLayout) findViewById(R.id.rl_load_success_layout);
    }

    @Override
    public void initData() {
        appContext = this;
        browseListView.setLoadEnable(true);
        browseListView.setBackgroundResource(R.color.white);
        searchListView.setBackgroundResource(R.color.white);
        // Unchecked cast of the caller's extra; when the caller passed nothing it is null and an
        // empty list is used instead.
        selectedIlls = (List<IcdItem>) getIntent().getSerializableExtra("ill_classify_data");
        if (selectedIlls == null) {
            selectedIlls = new ArrayList<IcdItem>();
        } else {
            // Marks every preselected id as checked in both maps, so those rows render checked on
            // first display.
            for (int i = 0; i < selectedIlls.size(); i++) {
                checkedBrowse.put(selectedIlls.get(i).getIcdId(), true);
                checkedSearch.put(selectedIlls.get(i).getIcdId(), true);
            }
        }
        browseResults = new ArrayList<>();
        // Toggles an item in the shared checked map and in selectedIlls, then refills the browse
        // adapter so the checkboxes redraw from the map.
        browseAdapter = new SelectableAdapter(appContext, new OnItemCheckListener<IcdItem>() {
            @Override
            public void onItemCheck(View v, IcdItem item) {
                Map<String, Boolean> map = SelectableAdapter.getCheckedMap();
                //设置只能最多勾选10个疾病标签
                if (!((CheckBox) v).isChecked() && map.size() > 9) {
                    showToast("最多只能勾选10个标签");
                } else {
                    //点击勾选和反选
                    if (!map.containsKey(item.getIcdId())) {
                        map.put(item.getIcdId(), true);
                        boolean isExist = false;
                        // Linear scan by icd id, so an item already in selectedIlls (for example,
                        // preselected by the caller) is not added twice.
                        for (int i = 0; i < selectedIlls.size(); i++) {
                            //如果集合中存在相同元素，则标记为已存在
                            if (TextUtils.equals(item.getIcdId(), selectedIlls.get(i).getIcdId())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            selectedIlls.add(item);
                        }
                    } else {
                        map.remove(item.getIcdId());
                        for (int i = 0; i < selectedIlls.size(); i++) {
                            //如果集合中存在相同元素，则移除集合中的元素
                            if (TextUtils.equals(item.getIcdId(), selectedIlls.get(i).getIcdId())) {
                                selectedIlls.remove(i);
                            }
                        }
                    }
                    // The map is set back and the adapter is rebuilt from browseResults, so rows
                    // redraw with the new checked state.
                    SelectableAdapter.setCheckedMap(map);
                    browseAdapter.clear();
                    browseAdapter.addAll(browseResults);
                    browseAdapter.notifyDataSetChanged();
                }
            }
        });
        // setCheckedMap is a static call, so the later call with checkedSearch replaces this map,
        // and both listeners then read whichever map was set last.
        SelectableAdapter.setCheckedMap(checkedBrowse);
        browseAdapter.addAll(browseResults);
        browseListView.setAdapter(browseAdapter);
        // Page size 20 is given to the list view. The count passed to setResultSize after each
        // response is compared against this size.
        browseListView.setPageSize(20);

        searchResults = new ArrayList<>();
        // Same toggle and limit logic as the browse listener, but it redraws the search adapter
        // from searchResults.
        searchAdapter = new SelectableAdapter(appContext, new OnItemCheckListener<IcdItem>() {
            @Override
            public void onItemCheck(View v, IcdItem item) {
                Map<String, Boolean> map = SelectableAdapter.getCheckedMap();
                //设置只能最多勾选10个疾病标签
                if (!((CheckBox) v).isChecked() && map.size() > 9) {
                    showToast("最多只能勾选10个标签");
                } else {
                    //点击勾选和反选
                    if (!map.containsKey(item.getIcdId())) {
                        map.put(item.getIcdId(), true);
                        boolean isExist = false;
                        for (int i = 0; i < selectedIlls.size(); i++) {
                            //如果集合中存在相同元素，则标记为已存在
                            if (TextUtils.equals(item.getIcdId(), selectedIlls.get(i).getIcdId())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            selectedIlls.add(item);
                        }
                    } else {
                        map.remove(item.getIcdId());
                        for (int i = 0; i < selectedIlls.size(); i++) {
                            //如果集合中存在相同元素，则移除集合中的元素
                            if (TextUtils.equals(item.getIcdId(), selectedIlls.get(i).getIcdId())) {
                                selectedIlls.remove(i);
                            }
                        }
                    }
                    SelectableAdapter.setCheckedMap(map);
                    searchAdapter.clear();
                    searchAdapter.addAll(searchResults);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
        SelectableAdapter.setCheckedMap(checkedSearch);
        searchAdapter.addAll(searchResults);
        searchListView.setAdapter(searchAdapter);
        searchListView.setPageSize(20);

        // When offline, no request is sent and the failure layout is shown; tapping failureText
        // retries later.
        if (NetworkUtils.isConnected(appContext)) {
            requestIllPage("", browsePage);
        } else {
            failureLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page for icdName, where an empty string means browse mode. The success callback
     * merges the page into the matching list, advances that list's page counter and toggles the
     * empty view.
     */
    private void requestIllPage(final String icdName, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("icdName", icdName);
        params.put("page", page);
        illRequest = new IllSearchRequest(appContext);
        illRequest.setParams(params);
        illRequest.setShowLoading(true);
        illRequest.sendRequest(new ApiCallbacks.ResultCallback<ArticleClassifyData>() {
            @Override
            public void onSuccess(String responseCode, String responseString, ArticleClassifyData result) {
                failureLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                // Only the non-empty case is handled here; the empty view is shown further down,
                // based on the accumulated list rather than this single page.
                if (result.getIcdList() != null && result.getIcdList().size() > 0) {
                    resultContainer.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                // An empty icdName means this response belongs to the browse list.
                if (TextUtils.isEmpty(icdName)) {
                    searchListView.setVisibility(View.GONE);
                    browseListView.setVisibility(View.VISIBLE);
                    List<IcdItem> browseList = result.getIcdList();
                    // On page 1 the old list is cleared and replaced by the returned list object
                    // itself, or by a new empty list when the result is null.
                    if (browsePage == 1) {
                        browseResults.clear();
                        browseResults = browseList != null ? browseList : new ArrayList<IcdItem>();
                    } else if (browseList != null) {
                        browseResults.addAll(browseList);
                    }
                    if (browseResults != null && browseResults.size() > 0) {
                        browseListView.setBackgroundResource(R.color.white);
                    } else {
                        browseListView.setBackgroundResource(R.color.edu_transparent);
                    }
                    // The list view receives this page's item count, not the accumulated total; a
                    // null page counts as 0.
                    if (browseList == null) {
                        browseListView.setResultSize(0);
                    } else {
                        browseListView.setResultSize(browseList.size());
                    }
                    browseAdapter.clear();
                    browseAdapter.addAll(browseResults);
                    browseAdapter.notifyDataSetChanged();
                    // Advances even when the page was empty, so the next load-more asks for the
                    // following page number.
                    browsePage++;
                    // Shows the empty text only when nothing has accumulated across all loaded
                    // pages.
                    if (browseResults.size() < 1) {
                        resultContainer.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchListView.setVisibility(View.VISIBLE);
                    browseListView.setVisibility(View.GONE);
                    List<IcdItem> searchList = result.getIcdList();
                    // Page 1 starts a fresh search: the previous results are dropped and the
                    // adapter is cleared before the refill below.
                    if (searchPage == 1) {
                        searchResults.clear();
                        searchResults = searchList != null ? searchList : new ArrayList<IcdItem>();
                        searchAdapter.clear();
                    } else if (searchList != null) {
                        searchResults.addAll(searchList);
                    }
                    if (searchResults != null && searchResults.size() > 0) {
                        searchListView.setBackgroundResource(R.color.white);
                    } else {
                        searchListView.setBackgroundResource(R.color.edu_transparent);
                    }
                    if (searchList == null) {
                        searchListView.setResultSize(0);
                    } else {
                        searchListView.setResultSize(searchList.size());
                    }
                    searchAdapter.clear();
                    searchAdapter.addAll(searchResults);
                    searchAdapter.notifyDataSetChanged();
                    searchPage++;
                    // Recorded only on success, so a failed search with a new keyword leaves
                    // lastKeyword unchanged and the next attempt still resets to page 1.
                    lastKeyword = icdName;
                    if (searchResults.size() < 1) {
                        resultContainer.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String responseCode, String responseString, int resultCode) {
                // Page counters are unchanged on failure, so the next load or retry asks for the
                // same page again.
                showToast(responseString);
            }
        });
        illRequest.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Both lists stop their loading indicator after any request, whichever list
                // started it.
                browseListView.finishLoading();
                searchListView.finishLoading();
            }
        });
    }

    @Override
    public void bindListeners() {
        browseListView.setOnLoadListener(this);
        searchListView.setOnLoadListener(this);
        // Retry restarts browsing from page 1, which clears any partial browse list on success.
        failureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(appContext)) {
                    browsePage = 1;
                    requestIllPage("", browsePage);
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                    failureLayout.setVisibility(View.VISIBLE);
                    successLayout.setVisibility(View.GONE);
                }
            }
        });
        // The Enter key triggers a search after hiding the soft keyboard; empty or whitespace-only
        // input only shows a toast.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(v.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                        keyword = searchEdit.getText().toString().trim();
                        if ("".equals(keyword)) {
                            showToast("请输入查询条件");
                        } else {
                            browseListView.setVisibility(View.GONE);
                            searchListView.setVisibility(View.VISIBLE);
                            // Example: searching "a" twice leaves searchPage at 3 and lastKeyword
                            // "a"; typing "b" and pressing Enter resets searchPage to 1, so "b"
                            // results replace rather than append.
                            if (!TextUtils.equals(keyword, lastKeyword)) {
                                searchPage = 1;
                            }
                            requestIllPage(keyword, searchPage);
                        }
                    }
                }
                // Returning false lets the EditText go on handling the key event normally.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text is cleared, the view switches back to the browse list and the
                // search paging restarts; lastKeyword is kept.
                keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    //如果输入框文本长度为0，则显示下拉列表
                    searchListView.setVisibility(View.GONE);
                    browseListView.setVisibility(View.VISIBLE);
                    searchPage = 1;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also fires afterTextChanged, which hides the clear button and resets
                // searchPage. Showing resultContainer here undoes an empty-search state.
                searchEdit.setText("");
                resultContainer.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                browseListView.setVisibility(View.VISIBLE);
                searchPage = 1;
                browseAdapter.notifyDataSetChanged();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same "ill_classify_data" key as in initData, so the caller can pass the
                // returned list straight back in next time.
                Intent intent = new Intent();
                intent.putExtra("ill_classify_data", (Serializable) selectedIlls);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadMore() {
        // Visibility tells which list asked: a visible browse list continues browsing, and a
        // visible search list continues the current keyword, starting again at page 1 if it
        // changed since the last success.
        if (browseListView.getVisibility() == View.VISIBLE && searchListView.getVisibility() == View.GONE) {
            requestIllPage("", browsePage);
        } else if (browseListView.getVisibility() == View.GONE && searchListView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.equals(keyword, lastKeyword)) {
                searchPage = 1;
            }
            requestIllPage(keyword, searchPage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // repeatCount 0 limits this to the first press, so a held key does not finish and set the
        // result repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("ill_classify_data", (Serializable) selectedIlls);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
