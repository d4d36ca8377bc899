/*
 * Shows the patients linked to one relation type in a pull-to-refresh list, with a name search
 * whose results go into a second list that appears over it. Both lists load through loadPatients,
 * and an empty keyword routes the result to the main list and a non-empty one to the search list.
 * Tapping a patient in either list either returns it to the caller in select mode or opens its
 * details screen. When the details screen comes back with RESULT_OK, the edited remark is copied
 * into the matching row of both adapters so the two lists stay in step.
 */
package com.zenvator.doctor.ui.consult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.userconfig.UserConfig;
import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.RelationType;
import com.zenvator.doctor.api2.PatientListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

public class PatientListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private View searchLayout;
    private ImageView deleteButton;
    private EditText searchEdit;
    private View searchResultLayout;
    private ListView searchResultList;
    private SmartRefreshLayout refreshLayout;
    private ListView patientListView;
    private PatientAdapter patientAdapter;
    private PatientAdapter searchAdapter;
    /**
     * Taken from the RelationType extra in initData and sent with every list request, so the full
     * list and every search are limited to the same relation.
     */
    private String relationType;
    /**
     * True when the caller passed "select"; a tap then returns the patient instead of opening its
     * details.
     */
    private boolean selectMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_list;
    }

    @Override
    protected void initData() {
        // Relies on initViews having run first, because it attaches adapters to the list views
        // found there; it also expects the "item" extra, whose getIndex picks the title from the
        // service type array.
        Intent intent = getIntent();
        selectMode = intent.getBooleanExtra("select", false);
        RelationType item = (RelationType) intent.getSerializableExtra("item");
        String typeName = DeviceUtils.getStringArrayItem(this, R.array.patient_service_type_array, item.getIndex());
        setTitle(typeName, true);
        relationType = item.getRelationType();
        patientAdapter = new PatientAdapter(this);
        patientListView.setAdapter(patientAdapter);
        searchAdapter = new PatientAdapter(this);
        searchResultList.setAdapter(searchAdapter);
        // The empty keyword makes this first load fill the main list, not the search list.
        loadPatients("");
    }

    /**
     * An empty keyword loads the full patient list, otherwise the search results.
     */
    private void loadPatients(final String keyword) {
        // The request is set up and both listeners are attached before executeWithProgress starts
        // it; the final keyword captured by the callbacks decides which list each response belongs
        // to.
        PatientListTask task = new PatientListTask(this);
        task.requestPatientList(relationType, keyword);
        task.setCallback(new ApiRequest.RequestCallback2<List<PatientInfo>>() {
            @Override
            public void onFailure(String code, String message, int errorCode) {
                showShortToastText(message);
                // Only the full-list load is driven by the refresh layout, so only that path ends
                // the refresh spinner; false marks the refresh as failed.
                if (TextUtils.isEmpty(keyword)) {
                    refreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onSuccess(String code, String message, List<PatientInfo> result) {
                // Each response replaces the adapter contents instead of appending to them, so a
                // repeated search or refresh never shows duplicates.
                if (TextUtils.isEmpty(keyword)) {
                    patientAdapter.clear();
                    patientAdapter.addAll(result);
                    refreshLayout.finishRefresh();
                } else {
                    searchAdapter.clear();
                    searchAdapter.addAll(result);
                }
            }
        });
        task.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // After a full-list load the search bar is shown only when there are patients to
                // search, e.g. zero results hide it; after a search the result panel is made
                // visible even when the search list is empty, so its empty view can show.
                if (TextUtils.isEmpty(keyword)) {
                    searchLayout.setVisibility(patientAdapter.isEmpty() ? View.GONE: View.VISIBLE);
                } else {
                    searchResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected void initViews() {
        searchLayout = findViewById(R.id.ll_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        // The hint is set in code, so the shared search layout can carry a hint specific to this
        // screen.
        searchEdit.setHint(R.string.search_by_name);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        searchResultLayout = findViewById(R.id.ll_search_result);
        searchResultList = (ListView) searchResultLayout.findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) searchResultLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.yb_no_data_patient);
        // Each list gets its own EmptyLayout from inside its container, so an empty search and an
        // empty patient list show separate empty views.
        searchResultList.setEmptyView(emptyLayout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.ll_patient);
        patientListView = (ListView) refreshLayout.findViewById(R.id.list);
        emptyLayout = (EmptyLayout) refreshLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_no_data_patient);
        patientListView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initEvents() {
        // Clearing the box also drops the old results and hides the panel, so stale matches are
        // not shown on the next search.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchAdapter.clear();
                searchResultLayout.setVisibility(View.GONE);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPatients("");
            }
        });
        patientListView.setOnItemClickListener(this);
        searchResultList.setOnItemClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty query is consumed by returning true after the toast; a real search
                // still returns false and leaves the key to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        showShortToast(R.string.name_null_toast);
                        return true;
                    }
                    loadPatients(text);
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the text by hand hides the result panel but keeps the old results in
                // searchAdapter; only the delete button clears them.
                boolean isEmpty = s.length() == 0;
                deleteButton.setVisibility(isEmpty ? View.GONE: View.VISIBLE);
                if (isEmpty) {
                    searchResultLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is used, and it must carry "id" and "remark"; the same patient
        // can sit in both lists, so both adapters are updated.
        if (resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            String remark = data.getStringExtra("remark");
            patientAdapter.updateRemark(id, remark);
            searchAdapter.updateRemark(id, remark);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is read from the clicked parent, so this single handler serves both
        // the main list and the search list.
        PatientInfo item = (PatientInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("patient", item);
        if (selectMode) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Request code 0 is used for every details launch; onActivityResult does not check it
            // and relies only on the result code.
            intent.setClass(this, PatientDetailsActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Binds PatientInfo rows for both lists; each instance owns its own data, so the main list and
     * the search list are filled and cleared separately.
     */
    private class PatientAdapter extends ArrayAdapter<PatientInfo> {

        private LayoutInflater inflater;
        /**
         * Holds the UserConfig singleton, used only to build avatar download URLs from the patient
         * id and avatar value.
         */
        private UserConfig imageLoader;

        private PatientAdapter(Context context) {
            super(context, R.layout.item_patient);
            inflater = LayoutInflater.from(context);
            imageLoader = UserConfig.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // A new row is inflated and scaled only when there is no recycled view; a recycled row
            // reuses the ViewHolder kept in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_patient, parent, false);
                viewHolder.avatarView = (ImageView) view.findViewById(R.id.img_patient);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_patient_name);
                viewHolder.remarkView = (TextView) view.findViewById(R.id.tv_patient_remark);
                view.setTag(viewHolder);
                AutoLayoutUtils.layoutView(view);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final PatientInfo item = getItem(position);
            viewHolder.nameView.setText(item.getPatientName());
            // Visibility is set on both branches because a recycled row may still be hidden from
            // an earlier patient with no remark.
            if (TextUtils.isEmpty(item.getRemark())) {
                viewHolder.remarkView.setVisibility(View.GONE);
            } else {
                viewHolder.remarkView.setVisibility(View.VISIBLE);
                viewHolder.remarkView.setText(item.getRemark());
            }
            String url = imageLoader.getDownloadUrl(item.getPatientId(), 0, item.getAvatar());
            ImageLoader.loadImage(viewHolder.avatarView, url, R.drawable.yb_default_patient);
            // The listener is replaced on every bind, so a recycled row always opens the patient
            // it currently shows, not the one it was first built for.
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientListActivity.this, PatientDetailsActivity.class);
                    intent.putExtra("patient", item);
                    startActivityForResult(intent, 0);
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView avatarView;
            TextView nameView;
            TextView remarkView;
        }

        /**
         * Stops at the first row whose patient id equals id; notifyDataSetChanged runs even when
         * no row matches, which only redraws the list.
         */
        private void updateRemark(String id, String remark) {
            for (int i = 0; i < getCount(); i++) {
                PatientInfo item = getItem(i);
                if (item.getPatientId().equals(id)) {
                    item.setRemark(remark);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
