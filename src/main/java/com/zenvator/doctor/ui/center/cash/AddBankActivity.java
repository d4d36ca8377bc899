/*
 * Lets the user pick a bank and returns it to the caller. The full list is loaded through
 * DictionaryListTask. A search list is filled through BankListRequest when the keyboard's search
 * action fires. A tap in either list puts the bank's name and id in the result with RESULT_OK and
 * finishes. The search panel appears over the page when a search succeeds and is hidden when the
 * query is cleared. The empty layout's retry click calls loadData again.
 */
package com.zenvator.doctor.ui.center.cash;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.BankListRequest;
import com.zenvator.doctor.api.DictionaryListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DictionaryItem;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

public class AddBankActivity extends BaseActivity {
    private View searchLayout;
    private ListView searchList;
    private EditText searchEdit;
    private ListView bankList;
    private BankAdapter bankAdapter;
    private BankAdapter searchAdapter;
    private EmptyLayout bankEmptyLayout;

    /**
     * Replaces the whole bank list on success; on failure the old rows stay and a toast shows the
     * server message.
     */
    private void loadData() {
        ApiRequest<List<DictionaryItem>> request = new DictionaryListTask(
                this);
        request.setCallback(new ApiRequest.RequestCallback2<List<DictionaryItem>>() {
            @Override
            public void onFailure(String msgId, String msgInfo, int errorCode) {
                showShortToastText(msgInfo);
            }

            @Override
            public void onSuccess(String msgId, String msgInfo,
                                  List<DictionaryItem> result) {
                bankAdapter.clear();
                bankAdapter.addAll(result);
            }
        });
        request.executeWithProgress(true);
        // When the request is cancelled, the empty layout is redrawn so it reflects the state of
        // the list.
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                bankEmptyLayout.invalidate();
            }
        });
    }

    @Override
    protected void initData() {
        // Both lists use the same adapter class but hold separate data, so searching never changes
        // the full list.
        searchAdapter = new BankAdapter(this);
        searchList.setAdapter(searchAdapter);
        bankAdapter = new BankAdapter(this);
        bankList.setAdapter(bankAdapter);
        loadData();
    }

    @Override
    protected void initEvents() {
        // One listener serves both lists; getItemAtPosition reads from whichever list fired.
        // "bankName" carries the item's display text and "bankId" its value, the keys CashActivity
        // reads back.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DictionaryItem dicItem = (DictionaryItem) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("bankName", dicItem.getView());
                intent.putExtra("bankId", dicItem.getValue());
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        searchList.setOnItemClickListener(listener);
        bankList.setOnItemClickListener(listener);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action starts a request. Returning false leaves the action
                // unconsumed, so the editor still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BankListRequest request = new BankListRequest(v.getContext());
                    // The query is sent exactly as typed, with no trimming or empty check.
                    request.requestBankList(v.getText().toString());
                    request.setCallback(new ApiRequest.RequestCallback2<List<DictionaryItem>>() {
                        @Override
                        public void onFailure(String msgId, String msgInfo,
                                              int errorCode) {
                            showShortToastText(msgInfo);
                        }

                        @Override
                        public void onSuccess(String msgId, String msgInfo,
                                              List<DictionaryItem> result) {
                            searchAdapter.clear();
                            searchAdapter.addAll(result);
                            // The panel is shown only after a successful search; a failed search
                            // leaves the panel as it was.
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    request.executeWithProgress(true);
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the field hides the panel but keeps its old rows; the next successful
                // search replaces them.
                if (s.length() == 0) {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });
        bankEmptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.select_bank, true);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchLayout = findViewById(R.id.ll_search);
        // Both panels contain a view with the id list, so each lookup is scoped to its own
        // container to get the right one.
        searchList = (ListView) searchLayout.findViewById(R.id.list);
        View emptyView = searchLayout.findViewById(R.id.tv_empty);
        searchList.setEmptyView(emptyView);
        View bankLayout = findViewById(R.id.ll_bank);
        bankList = (ListView) bankLayout.findViewById(R.id.list);
        bankEmptyLayout = (EmptyLayout) bankLayout.findViewById(R.id.emptyLayout);
        bankList.setEmptyView(bankEmptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_bank;
    }

    /**
     * Each row's root view is the TextView in item_single_text, which getView casts and fills with
     * the bank's display text.
     */
    private class BankAdapter extends ArrayAdapter<DictionaryItem> {
        private BankAdapter(Context context) {
            super(context, R.layout.item_single_text);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_single_text, parent, false);
                // Auto-layout scaling runs only on a newly inflated row, not on a recycled one.
                AutoLayoutUtils.layoutView(convertView);
            }
            DictionaryItem item = getItem(position);
            ((TextView) convertView).setText(item.getView());
            return convertView;
        }
    }
}
