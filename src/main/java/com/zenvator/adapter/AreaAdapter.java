/*
 * Lists AreaInfo items as checkable single-text rows and keeps one selected index that the screen
 * reads and writes. Setting the index refreshes every row, so the old row loses its check and the
 * new one gains it.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.http.model.AreaInfo;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

/**
 * Places by name, one per row; the selected row (none at first) is shown checked.
 */
public class AreaAdapter extends ArrayAdapter<AreaInfo> {
    private LayoutInflater inflater;
    /**
     * -1 matches no position, and so does any index outside the list; in both cases no row is
     * checked.
     */
    private int selectedPosition = -1;

    public AreaAdapter(Context context) {
        super(context, R.layout.item_single_text);
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_single_text, parent, false);
            AutoLayoutUtils.layoutView(convertView);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(getItem(position).getAreaName());
        // The check is set on every bind, so a recycled view never keeps the check state of the
        // row it showed before.
        textView.setChecked(position == selectedPosition);
        return convertView;
    }
}
