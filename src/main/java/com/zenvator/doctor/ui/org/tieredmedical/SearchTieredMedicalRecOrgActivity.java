/*
 * Lets the user search for a receiving organisation by keyword and return the one they pick to the
 * screen that opened this one. It reads platId and orgId from the launching intent. Pressing the
 * keyboard's search action sends one PlatOrgListRequest for page 1, filtered by the typed text,
 * and the list shows the results. Tapping a row puts recOrgId and recOrgName onto that same
 * launching intent, sets it as an OK result and closes the screen. The clear button shows only
 * while the box holds text.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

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

import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.OrgInfo;
import com.zenvator.doctor.gradetreat.PlatOrgListRequest;
import com.zenvator.doctor.adapter.MyOrgAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

/**
 * 搜索机构界面
 */
public class SearchTieredMedicalRecOrgActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelView;
    private ListView listView;

    private MyOrgAdapter adapter;

    private String orgId, platId;

    /**
     * 搜索机构
     *
     * @param title 搜索关键字
     */
    private void searchOrgs(String title) {
        PlatOrgListRequest request = new PlatOrgListRequest(this);
        // Always asks for page 1, so only the first page of matches is ever shown.
        request.queryPlatOrgs(platId, orgId, title, 1);
        request.setCallback(new ApiRequest.RequestCallback2<List<OrgInfo>>() {

            @Override
            public void onSuccess(String code, String info, List<OrgInfo> list) {
                // Each search replaces the previous results instead of appending to them.
                adapter.clear();
                adapter.addAll(list);
            }

            @Override
            public void onFailure(String code, String info, int type) {
                showShortToastText(info);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        platId = intent.getStringExtra("platId");
        orgId = intent.getStringExtra("orgId");

        adapter = new MyOrgAdapter(this);
        // Relies on initViews having already run, because listView is only assigned there.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgInfo item = (OrgInfo) parent.getItemAtPosition(position);
                // Reuses the incoming intent, so the result still carries platId and orgId next to
                // the chosen org. SelectRecOrgActivity passes this data straight up as its own
                // result.
                Intent intent = getIntent();
                intent.putExtra("recOrgId", item.getId());
                intent.putExtra("recOrgName", item.getShortName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancelView.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions fall through to return false, so the system handles them as
                // usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString();
                    // Only a truly empty keyword is blocked here: the toast shows and true
                    // consumes the action. A keyword of spaces only still goes to searchOrgs.
                    if (TextUtils.isEmpty(keyword)) {
                        showShortToast(R.string.yb_search_hint);
                        return true;
                    }
                    searchOrgs(keyword);
                }
                // Also reached after a search starts, so the search action is not reported as
                // consumed.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "a" makes the length 1 and shows the button, and deleting
                // back to "" hides it.
                int visibility = s.length() == 0 ? View.GONE : View.VISIBLE;
                clearButton.setVisibility(visibility);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == cancelView) {
            finish();
        } else if (view == clearButton) {
            // Clearing the text also fires the watcher above, which hides the clear button.
            searchEdit.setText("");
            showSoftInput(searchEdit);
            // Empties the old results as well, so the empty view shows until the next search.
            adapter.clear();
        }
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint(R.string.search_by_title);

        clearButton = (ImageView) findViewById(R.id.iv_delete);

        cancelView = (TextView) findViewById(R.id.tv_cancel);

        listView = (ListView) findViewById(R.id.list);

        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        // The empty layout shows whenever the adapter holds no rows, including before the first
        // search.
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_tiered_medical_rec_org;
    }
}
