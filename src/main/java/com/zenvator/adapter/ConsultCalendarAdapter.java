/*
 * Turns a calendar JSON into one row per week title, and the titles array alone sets the row
 * count. setCalendar keeps only the weekendInfo object. Each row looks up its day by position plus
 * one and each of its three period views by index plus one, so position 0 reads day "1" and its
 * first view reads period "1". A period whose beginTime is empty shows blank and unchecked.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.util.JsonUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

import org.json.JSONObject;

/**
 * A doctor's online consultation times, one row a day (Monday first) with its three periods. The
 * calendar is {weekendInfo: {"1".."7": {"1".."3": {beginTime, endTime}}}}; a period with a begin
 * time shows "begin-end" and is checked.
 */
public class ConsultCalendarAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] weekTitles;
    /**
     * This stays null until setCalendar runs.
     */
    private JSONObject weekendInfo;

    public ConsultCalendarAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        weekTitles = context.getResources().getStringArray(R.array.yb_week_title);
    }

    public void setCalendar(JSONObject calendar) {
        weekendInfo = JsonUtils.optObject(calendar, "weekendInfo");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows the week title array and not the calendar, so a day missing from the
        // JSON still gets a row.
        return weekTitles.length;
    }

    @Override
    public JSONObject getItem(int position) {
        // Days are keyed from "1", so position 6 reads "7".
        return JsonUtils.optObject(weekendInfo, String.valueOf(position + 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_doctor_schedule, parent, false);
            holder = new ViewHolder();
            holder.weekView = convertView.findViewById(R.id.tv_week);
            holder.periodViews = new CheckedTextView[]{convertView.findViewById(R.id.tv_morning),
                    convertView.findViewById(R.id.tv_afternoon), convertView.findViewById(R.id.tv_night)};
            // The holder is stored as the tag so that a recycled row skips the view lookups.
            convertView.setTag(holder);
            AutoLayoutUtils.layoutView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.weekView.setText(weekTitles[position]);
        JSONObject day = getItem(position);
        for (int i = 0; i < holder.periodViews.length; i++) {
            JSONObject period = JsonUtils.optObject(day, String.valueOf(i + 1));
            String beginTime = JsonUtils.getString(period, "beginTime");
            // Only beginTime decides whether a period is open, and endTime is read just for the
            // label: 08:00 and 11:30 give "08:00-11:30".
            boolean open = !TextUtils.isEmpty(beginTime);
            holder.periodViews[i].setChecked(open);
            // Both the text and the check are set on every pass, so a recycled row drops the
            // previous day's periods.
            holder.periodViews[i].setText(open ? beginTime + "-" + JsonUtils.getString(period, "endTime") : "");
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView weekView;
        CheckedTextView[] periodViews;
    }
}
