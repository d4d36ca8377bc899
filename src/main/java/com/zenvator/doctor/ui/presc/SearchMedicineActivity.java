/*
 * Searches medicines by keyword and returns the one the user picks to the caller. A keyword
 * submitted from the keyboard or picked from search history goes to searchMedicine, which clears
 * old results, starts MedicineSearchApi for the organization and prescription type from the
 * intent, and records the keyword in HistoryAdapter. The history list is shown while the user is
 * typing and hidden when a search starts. Picking a result that matches, by medicine ID, an entry
 * of the medicineList extra is refused with a toast; otherwise the medicine is returned with
 * RESULT_OK.
 */
package com.zenvator.doctor.ui.presc;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.model.SearchRecord;

import com.zenvator.adapter.HistoryAdapter;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.prescription.MedicineSearchApi;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

public class SearchMedicineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by prescType - 1: type 1 gives 2, type 2 gives 4, type 3 gives 3. Any prescType
     * outside 1 to 3 makes initData throw an array index exception.
     */
    private static final int[] countsByPrescType = new int[]{2, 4, 3};

    private EditText searchEdit;
    private ImageView clearIcon;
    private TextView cancelView;
    private ListView resultList;
    private MedicineAdapter resultAdapter;
    private ListView historyList;
    private HistoryAdapter historyAdapter;
    /**
     * Medicines already on the prescription, used only to reject duplicate picks; null disables
     * the check.
     */
    List<Prescription.PrescriptionMedicine> medicineList;
    private String orgId;
    private int prescType;
    private int maxItemCount;

    private void searchMedicine(String key) {
        // Old results are cleared before the request, so a failed search leaves the list empty and
        // shows the no-result view.
        resultAdapter.clear();
        historyList.setVisibility(View.GONE);
        MedicineSearchApi request = new MedicineSearchApi(this);
        request.setSearchParams(key, orgId, prescType);
        request.setCallback(new ApiRequest.RequestCallback2<List<Prescription.PrescriptionMedicine>>() {
            @Override
            public void onSuccess(String rspCode, String message, List<Prescription.PrescriptionMedicine> data) {
                resultAdapter.addAll(data);
            }

            @Override
            public void onFailure(String rspCode, String errorMessage, int resultCode) {
                showShortToastText(errorMessage);
            }
        });
        request.executeWithProgress(true);
        // The keyword is stored in history as soon as the request starts, whether or not the
        // search later succeeds.
        historyAdapter.addSearchKey(key);
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint(R.string.presc_search_hint);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        resultList = (ListView) findViewById(R.id.lv_result);
        resultList.setEmptyView(findViewById(R.id.ll_no_result));
        historyList = (ListView) findViewById(R.id.lv_history);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        Intent intent = getIntent();
        medicineList = (List<Prescription.PrescriptionMedicine>) intent.getSerializableExtra("medicineList");
        orgId = intent.getStringExtra("orgId");
        // Defaults to 1 when the extra is missing, which selects a maxItemCount of 2.
        prescType = intent.getIntExtra("prescType", 1);
        maxItemCount = countsByPrescType[prescType - 1];
        resultAdapter = new MedicineAdapter(this);
        resultList.setAdapter(resultAdapter);
        // maxItemCount is passed on to the history adapter.
        historyAdapter = new HistoryAdapter(this, maxItemCount);
        historyList.setAdapter(historyAdapter);
    }

    @Override
    protected void initEvents() {
        cancelView.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString();
                    // An empty keyword only shows a hint; returning true consumes the action so no
                    // search runs.
                    if (TextUtils.isEmpty(keyword)) {
                        showShortToast(R.string.yb_search_hint);
                        return true;
                    }
                    searchMedicine(keyword);
                }
                // Returning false lets the editor still apply its default handling after a search
                // starts.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // setText calls from the clear button and history picks also pass through here, so
                // the clear icon tracks those changes too.
                clearIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Showing history on finger lift and returning false lets the EditText still take
                // focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    historyList.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();
                int type = historyAdapter.getItemViewType(position);
                // View type 0 is a saved search record that reruns the search; any other type is
                // treated as the clear-history row.
                if (type == 0) {
                    SearchRecord record = (SearchRecord) parent.getItemAtPosition(position);
                    String keyword = record.getSearchKey();
                    // Filling the box with the picked keyword also makes the clear icon visible
                    // through the text watcher.
                    searchEdit.setText(keyword);
                    searchMedicine(keyword);
                } else {
                    historyAdapter.clearHistory();
                }
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Prescription.PrescriptionMedicine medicine = (Prescription.PrescriptionMedicine) parent.getItemAtPosition(position);
                if (medicineList != null) {
                    // Duplicates are matched on medicine ID, so the same medicine found under
                    // another display name is still refused.
                    for (int i = 0; i < medicineList.size(); i++) {
                        if (medicine.getMedicineId().equals(medicineList.get(i).getMedicineId())) {
                            showShortToast(R.string.medicine_already_add_toast);
                            return;
                        }
                    }
                }
                // The chosen medicine goes back in a new intent, so none of the launching extras
                // are returned.
                intent.putExtra("medicine", medicine);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            // Cancel closes without setting a result.
            finish();
        } else if (v == clearIcon) {
            // Clearing the text hides the clear icon through the watcher, then the keyboard and
            // history list are shown again for a new keyword.
            searchEdit.setText("");
            showSoftInput(searchEdit);
            historyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it holds no reference to the activity; each row shows only the medicine's display
     * name.
     */
    private static class MedicineAdapter extends ArrayAdapter<Prescription.PrescriptionMedicine> {

        private LayoutInflater inflater;

        private MedicineAdapter(Context context) {
            super(context, R.layout.item_single_text);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_single_text, parent, false);
                AutoLayoutUtils.layoutView(convertView);
            }
            Prescription.PrescriptionMedicine item = getItem(position);
            // item_single_text must have a TextView as its root, since the row view is cast
            // directly.
            TextView textView = (TextView) convertView;
            textView.setText(item.getDisplayName());
            return convertView;
        }
    }
}
