package com.zenvator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zenvator.doctor.gyt.R;

/**
 * A doctor's weekly visit times as a grid of 8 columns: the first row names the days, the first
 * column the three periods (morning, afternoon, night), and each other cell is checked when the
 * doctor sees patients then. Each day is a string of three '0'/'1' characters, index 0 morning.
 */
public class DepartAdapter extends BaseAdapter {
    private static final int COLUMNS = 8;
    private static final int[] PERIODS = {R.string.center_morning, R.string.center_afternoon, R.string.center_night};

    private final LayoutInflater inflater;
    private final String[] weekTitles;
    private String[] data;

    public DepartAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        weekTitles = context.getResources().getStringArray(R.array.yb_week_title);
    }

    /**
     * Seven day strings, Monday first; null shows no visit times.
     */
    public void setData(String[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return COLUMNS * (PERIODS.length + 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView cell = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_depart_cell, parent, false));
        int row = position / COLUMNS;
        int column = position % COLUMNS;
        cell.setText("");
        cell.setChecked(false);
        cell.setBackgroundResource(0);
        if (row == 0) {
            cell.setText(column == 0 ? "" : weekTitles[column - 1]);
        } else if (column == 0) {
            cell.setText(PERIODS[row - 1]);
        } else {
            String day = data == null ? null : data[column - 1];
            cell.setBackgroundResource(R.drawable.center_slot_selector);
            cell.setChecked(day != null && day.length() >= row && day.charAt(row - 1) == '1');
        }
        return cell;
    }
}
