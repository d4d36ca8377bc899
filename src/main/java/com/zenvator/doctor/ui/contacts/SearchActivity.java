/*
 * Searches doctors by name. The keyword can be typed into the search field or picked from the
 * history list; it is sent to the server, and the returned doctors fill the result list. The
 * history list and the result list share the screen: touching the field or clearing it shows the
 * history, and starting a search hides it. Every search also records its keyword through the
 * history adapter. Tapping a result opens the doctor's detail screen with the chosen profile.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.SearchRecord;
import app.http.request.ApiRequest;

import com.zenvator.adapter.HistoryAdapter;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.adapter.DoctorAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.api3.DoctorFilterListTask;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

/**
 * 搜索医生
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEditText;
    private ImageView deleteButton;
    private TextView cancelView;
    private ListView resultListView;
    private DoctorAdapter doctorAdapter;
    private ListView historyListView;
    private HistoryAdapter historyAdapter;

    /**
     * Runs one search. It empties the old results first, so doctors from the previous keyword are
     * not left on screen, and it hides the history. The result list is filled only in the success
     * callback. The keyword is saved to history right after the request starts, whether or not the
     * request later succeeds.
     */
    private void search(String keyword) {
        doctorAdapter.clear();
        historyListView.setVisibility(View.GONE);

        DoctorFilterListTask task = new DoctorFilterListTask(this);
        task.setSearchParams(1,500,null,null,keyword);
        task.setCallback(new ApiRequest.RequestCallback2<List<DoctorProfile>>() {
            @Override
            public void onSuccess(String from, String resultCode, List<DoctorProfile> object) {
                doctorAdapter.addAll(object);
            }

            @Override
            public void onFailure(String from, String resultCode, int errCode) {
                showShortToastText(resultCode);
            }
        });
        task.executeWithProgress(true);

        historyAdapter.addSearchKey(keyword);
    }

    @Override
    protected void initData() {
        doctorAdapter = new DoctorAdapter(this);
        resultListView.setAdapter(doctorAdapter);

        historyAdapter = new HistoryAdapter(this, 0);
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    protected void initEvents() {
        cancelView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. An empty keyword shows the hint
                // toast and returns true to consume the action. A keyword made only of spaces is
                // not empty, so it is searched. After a search the method returns false, so the
                // editor's default handling of the action still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        showShortToast(R.string.yb_search_hint);
                        return true;
                    }
                    search(keyword);
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The delete button is shown only while the field holds text.
                deleteButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false below, so the field still takes focus and places the
                // cursor. The touch only adds showing the history list when the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    historyListView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();

                // View type 0 is a saved keyword, and any other type is the clear-history row. A
                // picked keyword is put back in the field before searching, so the field matches
                // the results shown.
                int type = historyAdapter.getItemViewType(position);
                if (type == 0) {
                    SearchRecord record = (SearchRecord) parent.getItemAtPosition(position);
                    String keyword = record.getSearchKey();
                    searchEditText.setText(keyword);
                    search(keyword);
                } else {
                    // 清空历史
                    historyAdapter.clearHistory();
                }
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorProfile doctorBean = (DoctorProfile) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchActivity.this,DoctorInfoActivity.class);
                // Passes the chosen profile under the "doctor_bean" key, the same key
                // AddDoctorActivity uses when it opens this detail screen.
                intent.putExtra("doctor_bean",doctorBean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        searchEditText = findViewById(R.id.et_search);
        searchEditText.setHint(R.string.search_by_name);
        deleteButton = findViewById(R.id.iv_delete);
        cancelView = findViewById(R.id.tv_cancel);
        resultListView = findViewById(R.id.lv_result);
        // When the result adapter is empty, the list shows the no-result layout instead; its text
        // is set to the no-doctor message on the next line.
        resultListView.setEmptyView(findViewById(R.id.ll_no_result));
        ((TextView) findViewById(R.id.tv_no_result)).setText(R.string.yb_no_data_doctor);
        historyListView = findViewById(R.id.lv_history);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            finish();
        } else if (v == deleteButton) {
            // Clearing the field also hides the delete button through the text watcher. The
            // keyboard and the history are reopened so a new keyword can be typed or picked
            // straight away.
            searchEditText.setText("");
            showSoftInput(searchEditText);
            historyListView.setVisibility(View.VISIBLE);
        }
    }
}
