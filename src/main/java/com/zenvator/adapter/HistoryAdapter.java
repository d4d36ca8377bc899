/*
 * Shows the search records that UserConfig stores for one search type, followed by a clear row.
 * Adding a key stores it and then reloads the list from UserConfig, so the order is whatever
 * UserConfig returns. Clearing empties both the store and the held list. The last position is the
 * clear row: getItem returns null for it and getItemViewType marks it 1.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.SearchRecord;
import app.userconfig.UserConfig;

import com.zenvator.doctor.gyt.R;

import java.util.List;

/**
 * The saved search keys of one search type, newest first, with a "clear history" row after them
 * while there are any.
 */
public class HistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int searchType;
    private List<SearchRecord> records;

    public HistoryAdapter(Context context, int searchType) {
        this.inflater = LayoutInflater.from(context);
        this.searchType = searchType;
        records = UserConfig.getInstance().getSearchRecords(searchType);
    }

    public void addSearchKey(String key) {
        UserConfig.getInstance().addSearchHistory(searchType, key);
        records = UserConfig.getInstance().getSearchRecords(searchType);
        notifyDataSetChanged();
    }

    public void clearHistory() {
        UserConfig.getInstance().clearSearchHistory(searchType);
        // The held list is emptied directly instead of being reloaded from UserConfig.
        records.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no records the clear row is hidden as well; three records give four rows, and the
        // fourth is the clear row.
        return records.isEmpty() ? 0 : records.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null marks the clear row, so a caller can tell a click on it from a click on a record.
        return position < records.size() ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep record views and the clear view apart in recycling, even though both
        // use the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to records.size() is the clear row.
        return position < records.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_single_text, parent, false);
        }
        TextView textView = (TextView) convertView;
        if (getItemViewType(position) == 0) {
            textView.setText(records.get(position).getSearchKey());
        } else {
            textView.setText(R.string.yb_clear_history);
        }
        return convertView;
    }
}
