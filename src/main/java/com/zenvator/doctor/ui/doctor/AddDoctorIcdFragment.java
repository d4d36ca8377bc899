/*
 * Lists ICD categories, each with a count of people, loaded in one request with no paging.
 * loadData replaces the whole list on success and only shows a toast on failure. The first load
 * runs without a progress dialog, while a retry from the network error view shows one. Item clicks
 * go to the listener set by the host, and IcdAdapter draws each row using a reused view holder.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.model.IcdItem;
import app.http.request.ApiRequest;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.api3.FindIcdListTask;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class AddDoctorIcdFragment extends BaseFragment {
    private ListView                    listView;
    private EmptyLayout                 emptyLayout;
    private IcdAdapter                  adapter;

    private AdapterView.OnItemClickListener itemClickListener;

    private void loadData(final boolean showDialog) {
        ApiRequest<List<IcdItem>> request = new FindIcdListTask(getContext());
        request.setCallback(new ApiRequest.RequestCallback2<List<IcdItem>>() {
            @Override
            public void onSuccess(String from, String resultCode, List<IcdItem> object) {
                adapter.clear();
                // Clearing first means a retry replaces the list instead of appending a second
                // copy.
                adapter.addAll(object);
            }

            @Override
            public void onFailure(String from, String resultCode, int errCode) {
                showToast(resultCode);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // When the request is cancelled, the empty view is only redrawn and the list is
                // left as it was.
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(showDialog);
    }

    @Override
    protected void initData() {
        // The stored listener is read only here, so it must be set before initData runs to take
        // effect.
        listView.setOnItemClickListener(itemClickListener);
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    @Override
    protected void initListeners() {
        adapter = new IcdAdapter(getContext());
        listView.setAdapter(adapter);

        loadData(false);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.list);
        emptyLayout = (EmptyLayout) findView(R.id.emptyLayout);
        listView.setEmptyView(emptyLayout);
    }

    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    /**
     * Rows come from item_icd. The layout id given to the superclass is not used for drawing,
     * because getView inflates every row itself.
     */
    private static class IcdAdapter extends ArrayAdapter<IcdItem> {
        private LayoutInflater inflater;

        private class ViewHolder {
            TextView nameView;
            TextView countView;
        }

        private IcdAdapter(Context context) {
            super(context, R.layout.item_icd);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row is inflated only when there is no recycled view. Its text views are kept
            // in a ViewHolder on the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_icd, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.countView = (TextView) view.findViewById(R.id.tv_count);
                view.setTag(holder);
                AutoLayoutUtils.layoutView(view);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            IcdItem item = getItem(position);
            holder.nameView.setText(item.getIcdName());
            // The people count is formatted into the yb_param_person string and wrapped in
            // full-width brackets.
            holder.countView.setText("（" + getContext().getString(R.string.yb_param_person, item.getPeopleCount()) + "）");
            return view;
        }
    }
}
