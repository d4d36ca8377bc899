/*
 * Shows one row per relation type with the number of patients in each, and opens that type's
 * patient list when a row is tapped. The adapter starts every row at a count of 0. loadData then
 * asks PatientGroupApi for counts and copies each returned count onto the row chosen by its index.
 * It runs on first load, on pull-to-refresh and on each push broadcast. In select mode the list
 * screen is opened for a result, and an OK result is passed up to the host activity, which then
 * closes.
 */
package com.zenvator.doctor.ui.consult;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.RelationType;
import com.zenvator.doctor.api2.PatientGroupApi;
import com.zenvator.doctor.ui.org.MyOrgListActivity;

import java.util.List;

public class MyPatientTypeFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PatientTypeAdapter adapter;
    private boolean selectMode;

    /**
     * showDialog is true for the first load and for broadcasts, and false for pull-to-refresh,
     * where the refresh header already shows progress. The callback reads adapter and
     * refreshLayout, so initViews and initListeners must have run first.
     */
    private void loadData(boolean showDialog) {
        ApiRequest<List<RelationType>> api = new PatientGroupApi(getContext());
        api.setCallback(new ApiRequest.RequestCallback2<List<RelationType>>() {
            @Override
            public void onFailure(String apiTag, String failureMsg, int failureCode) {
                // Passing false ends the refresh animation as failed; the old counts stay on
                // screen.
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String apiTag, String showMsg, List<RelationType> dataList) {
                int type;
                // Rows are matched by each item's getIndex(), not by the order of the list. Rows
                // missing from the response keep their previous count.
                for (RelationType bean : dataList) {
                    type = bean.getIndex();
                    // The range check skips indexes the adapter has no row for. For example, with
                    // four relation types, index 3 updates the last row and index 4 is ignored.
                    if (type >= 0 && type < adapter.getCount()) {
                        RelationType relationType = adapter.getItem(type);
                        relationType.setPeopleCount(bean.getPeopleCount());
                    }
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            }
        });
        api.executeWithProgress(showDialog);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent2Go = new Intent();
                // The last row always opens the organisation list and gets no "item" extra; every
                // other row sends its RelationType to PatientListActivity.
                if (position == parent.getAdapter().getCount() - 1) {
                    intent2Go.setClass(getContext(), MyOrgListActivity.class);
                } else {
                    intent2Go.setClass(getContext(), PatientListActivity.class);
                    RelationType bean = (RelationType) parent.getItemAtPosition(position);
                    intent2Go.putExtra("item", bean);
                }

                // In select mode the chosen result comes back through onActivityResult (request
                // code 0), which forwards it to the host activity.
                if (selectMode) {
                    intent2Go.putExtra("select", true);
                    startActivityForResult(intent2Go, 0);
                } else {
                    startActivity(intent2Go);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        adapter = new PatientTypeAdapter(getContext());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the fragment's whole life.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.push.vip");
        getContext().registerReceiver(vipReceiver, filter);
        loadData(true);
    }

    /**
     * Each push broadcast reloads the counts with a progress dialog, whatever the intent carries.
     */
    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(true);
        }
    };

    @Override
    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        listView = (ListView) findView(R.id.list);
        View emptyView = findView(R.id.emptyLayout);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(vipReceiver);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_refresh_list;
    }

    /**
     * Rows are built once from RelationType.RELATION_TYPE and later changed in place by loadData.
     * They are never replaced.
     */
    private static class PatientTypeAdapter extends ArrayAdapter<RelationType> {

        private LayoutInflater inflater;

        private PatientTypeAdapter(Context context) {
            super(context, R.layout.item_patient_type);
            inflater = LayoutInflater.from(context);
            for (int index = 0; index < RelationType.RELATION_TYPE.length; index++) {
                RelationType typeBean = new RelationType(RelationType.RELATION_TYPE[index]);
                typeBean.setPeopleCount(0);
                add(typeBean);
            }
        }

        private class ViewHolder {
            View typeIcon;
            TextView countText;
            TextView typeText;
        }

        /**
         * The count is fixed to the size of RELATION_TYPE, which matches the number of rows the
         * constructor adds and the bound that loadData checks.
         */
        @Override
        public int getCount() {
            return RelationType.RELATION_TYPE.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view is inflated, given its holder and auto-scaled only once; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_patient_type, parent, false);
                holder.typeIcon = convertView.findViewById(R.id.vPatientType);
                holder.typeText = (TextView) convertView.findViewById(R.id.tvPatientType);
                holder.countText = (TextView) convertView.findViewById(R.id.tvPatientCount);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else holder = (ViewHolder) convertView.getTag();

            RelationType typeBean = getItem(position);
            holder.countText.setText(getContext().getString(R.string.yb_param_person, String.valueOf(typeBean.getPeopleCount())));
            holder.typeIcon.setBackgroundResource(typeBean.getIconVip());
            // The label comes from a string array by position, not from the item, so that array's
            // order has to match RELATION_TYPE.
            holder.typeText.setText(DeviceUtils.getArrayItem(getContext(), R.array.patient_service_type_array, position));
            return convertView;
        }
    }
}
