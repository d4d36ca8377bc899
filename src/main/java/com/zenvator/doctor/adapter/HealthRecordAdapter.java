/*
 * Lists CheckReport records in rows from item_health_record with title, formatted check date,
 * hospital, room and a picture marker. The record type picks the labels: type 4 uses check-date
 * and check-organization labels and hides the room, while any other type uses visit labels and
 * shows it. A divider line is shown or hidden for the whole adapter by the constructor flag, shown
 * by default. getLastId gives the id of the final record, or an empty string when there are none.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.CheckReport;

/**
 * 病历列表
 */
public class HealthRecordAdapter extends ArrayAdapter<CheckReport> {
    private LayoutInflater inflater;
    /**
     * Holds View.VISIBLE or View.GONE, derived once from the showLine flag.
     */
    private int lineVisibility;

    public HealthRecordAdapter(Context context) {
        // The one-argument form keeps the divider visible.
        this(context, true);
    }

    public HealthRecordAdapter(Context context, boolean showLine) {
        super(context, R.layout.item_health_record);
        inflater = LayoutInflater.from(context);
        lineVisibility = showLine ? View.VISIBLE : View.GONE;
    }

    /**
     * Returns an empty string rather than null on an empty list, so callers can pass the result on
     * without a null check.
     */
    public String getLastId() {
        if (isEmpty()) return "";
        return getItem(getCount() - 1).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HealthRecordViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new HealthRecordViewHolder();
            view = inflater.inflate(R.layout.item_health_record, parent, false);
            // The line's visibility is set only at inflation, so it stays fixed for the lifetime of
            // this adapter.
            view.findViewById(R.id.line).setVisibility(lineVisibility);
            holder.titleView = (TextView) view.findViewById(R.id.tv_record_title);
            holder.dateLabelView = (TextView) view.findViewById(R.id.tv_record_date_label);
            holder.dateView = (TextView) view.findViewById(R.id.tv_record_date);
            TextView statusView = (TextView) view.findViewById(R.id.tv_record_status);
            holder.hospitalLabelView = (TextView) view.findViewById(R.id.tv_hospital_label);
            holder.hospitalView = (TextView) view.findViewById(R.id.tv_hospital_name);
            holder.roomView = (TextView) view.findViewById(R.id.tv_room_name);
            holder.picView = (ImageView) view.findViewById(R.id.iv_pic);

            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);

        } else {
            holder = (HealthRecordViewHolder) view.getTag();
        }
        CheckReport record = getItem(position);

        // Room visibility is set in both branches because a recycled row may still carry the
        // hidden room of a type-4 record.
        if (4 == record.getRecorderType()) {
            holder.dateLabelView.setText(R.string.yb_medical_check_date_label);
            holder.hospitalLabelView.setText(R.string.yb_medical_check_org_label);
            holder.roomView.setVisibility(View.GONE);
        } else {
            holder.dateLabelView.setText(R.string.yb_visit_date_label);
            holder.hospitalLabelView.setText(R.string.medical_hospital_visit);
            holder.roomView.setVisibility(View.VISIBLE);
        }
        String date = record.getCheckTime();
        holder.dateView.setText(DateUtils.formatDayString(date));
        holder.titleView.setText(record.getHealthRecordName());
        holder.hospitalView.setText(record.getHospitalName());
        // The room text is set even for type 4, where the view is hidden.
        holder.roomView.setText(record.getRoomName());
        // Visibility is set on every bind so a recycled row never keeps a previous record's
        // picture marker.
        holder.picView.setVisibility(record.isHavePic() ? View.VISIBLE : View.GONE);
        return view;
    }

    private class HealthRecordViewHolder {
        TextView titleView;
        TextView dateLabelView;
        TextView dateView;
        TextView hospitalLabelView;
        TextView hospitalView;
        TextView roomView;
        ImageView picView;
    }

}
