/*
 * Shows a patient's prescriptions as a list that pages by cursor and opens a detail screen for a
 * tapped item. initViews must run before initData, because initData attaches the adapter to the
 * list that initViews found. loadPrescList asks PrescriptionListApi for the next batch, keyed by
 * the ID of the last prescription already loaded, and the load-more listener calls it again for
 * each further page. When the detail screen returns RESULT_OK, that result is passed back to this
 * screen's caller and this screen closes.
 */
package com.zenvator.doctor.ui.presc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.prescription.PrescriptionListApi;

import java.util.List;

public class PrescListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PrescAdapter adapter;
    /**
     * patientId, bizId and showButton come from the launching intent and are forwarded unchanged
     * to PrescInfoActivity; patientId also filters the list request.
     */
    private String patientId;
    private String bizId;
    private boolean showButton;

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_presc, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is off, so the list only grows through load-more paging.
        refreshLayout.setEnableRefresh(false);
        listView = (ListView) findViewById(R.id.list);
        View emptyView = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyView);
        // Non-selectable spacer above the first item
        View headerView = new View(this);
        // Height is 30 design units, scaled to the screen width by AutoLayoutUtils.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AutoLayoutUtils.scaleWidth(this, 30));
        headerView.setLayoutParams(layoutParams);
        // The header occupies list position 0, so click positions are one higher than adapter
        // indexes; the click handler therefore resolves items through parent.getItemAtPosition
        // rather than the adapter.
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        patientId = intent.getStringExtra("patientId");
        bizId = intent.getStringExtra("bizId");
        showButton = intent.getBooleanExtra("show_button", false);
        adapter = new PrescAdapter(this);
        listView.setAdapter(adapter);

        // The adapter is still empty here, so lastPrescId gives "" and this request fetches the
        // first page, with a progress indicator.
        loadPrescList(true);
    }

    /**
     * Appends the next page to the adapter; showProgress is true for the first load and false for
     * load-more, where the refresh footer shows progress instead.
     */
    public void loadPrescList(boolean showProgress) {
        PrescriptionListApi request = new PrescriptionListApi(this);
        // The last loaded prescription ID acts as the paging cursor, so pages must be appended in
        // order and never reloaded out of sequence.
        request.setFilters(patientId, adapter.lastPrescId());
        request.setCallback(new ApiRequest.RequestCallback2<List<Prescription>>() {
            @Override
            public void onSuccess(String message, String messageDetail, List<Prescription> data) {
                adapter.addAll(data);
                // Twenty is treated as the page size: with a first page of 20, load-more is
                // enabled and finishLoadMore allows another page; a following page of 7 (27 total)
                // ends paging with the no-more-data state. A first page of 5 leaves load-more
                // disabled.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(String rspCode, String errorMessage, int resultCode) {
                showShortToastText(errorMessage);
                // Passing false marks this load-more as failed; items already shown stay and the
                // user can pull up again to retry from the same cursor.
                refreshLayout.finishLoadMore(false);
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPrescList(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a connection the detail screen is not opened, only a toast is shown.
                if (!NetworkUtils.isConnected(view.getContext())) {
                    showShortToast(R.string.yb_net_connect_failure_toast);
                    return;
                }
                Intent intent = new Intent(view.getContext(), PrescInfoActivity.class);
                // The Prescription object itself is passed as an extra, so the detail screen
                // receives the item's data without reloading it.
                intent.putExtra("presc", (Prescription) parent.getItemAtPosition(position));
                intent.putExtra("show_button", showButton);
                intent.putExtra("bizId", bizId);
                intent.putExtra("patientId", patientId);
                // onActivityResult does not check the request code 0, only the result code.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from the detail screen is forwarded with its data and this list is
        // closed, so the caller receives it directly.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Holds loaded prescriptions in load order; its last element supplies the paging cursor.
     */
    private class PrescAdapter extends ArrayAdapter<Prescription> {
        private LayoutInflater inflater;

        private PrescAdapter(@NonNull Context context) {
            super(context, R.layout.item_presc);
            inflater = LayoutInflater.from(context);
        }

        private String lastPrescId() {
            // Empty adapter yields "" so the first request has no cursor; otherwise the last
            // item's ID is returned.
            return isEmpty() ? "" : getItem(getCount() - 1).getPrescId();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their text views cached in a ViewHolder tag; recycled
            // rows reuse those references.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_presc, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvPatientName);
                holder.timeView = (TextView) convertView.findViewById(R.id.tvCreateTime);
                holder.typeView = (TextView) convertView.findViewById(R.id.tvPrescType);
                holder.adviceView = (TextView) convertView.findViewById(R.id.tvDoctorAdvice);
                holder.medicineView = (TextView) convertView.findViewById(R.id.tvMedicineName);
                convertView.setTag(holder);
                // Scaling runs only on freshly inflated rows; recycled rows keep the scaling they
                // got then.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Prescription presc = getItem(position);
            holder.nameView.setText(presc.getPatientName());
            holder.timeView.setText(DateUtils.formatDateTimeString(presc.getCreateTime()));
            // The prescription type value is passed with the yb_presc_type array resource to get
            // the text shown for the type.
            holder.typeView.setText(DeviceUtils.getArrayText(getContext(), R.array.yb_presc_type, presc.getPrescType()));
            // getString here is the enclosing activity's, formatting the doctor's advice into a
            // labelled string.
            holder.adviceView.setText(getString(R.string.doctor_advice_colon_param, presc.getDoctorAdvice()));
            holder.medicineView.setText(presc.getMedicineName());
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView typeView;
            TextView adviceView;
            TextView medicineView;
        }
    }
}
