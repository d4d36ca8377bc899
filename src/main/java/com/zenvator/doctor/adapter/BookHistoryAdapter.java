/*
 * Renders Appointment items as rows from item_my_book_history with patient avatar, name, formatted
 * face time, place, a type badge, labels that depend on the appointment type, and take-status and
 * cancel markers. Rows whose face-time date falls before compareTime are drawn in gray;
 * setCompareTime affects rows bound after the call, and while it is unset nothing is grayed.
 * clinicMode, fixed in the constructor, replaces the type badge with the clinic name on a yellow
 * background. getLastItem exposes the final item, or null when the list is empty.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Appointment;

/**
 * 我的预约列表适配
 */
public class BookHistoryAdapter extends ArrayAdapter<Appointment> {
    private LayoutInflater inflater;
    /**
     * UserConfig singleton, used here only to build avatar download URLs.
     */
    private UserConfig imageHelper;
    /**
     * Date string compared with each item's face time; null or empty leaves every row in the
     * normal color.
     */
    private String compareTime;
    /**
     * When true every row's badge shows the clinic name instead of the appointment type.
     */
    private boolean clinicMode;

    public BookHistoryAdapter(Context context, boolean clinicMode) {
        super(context, R.layout.item_my_book_history);
        inflater = LayoutInflater.from(context);
        imageHelper = UserConfig.getInstance();
        this.clinicMode = clinicMode;
    }

    /**
     * Returns null instead of throwing on an empty list, so callers must check before use.
     */
    public Appointment getLastItem() {
        if (isEmpty()) return null;
        return getItem(getCount() - 1);
    }

    public void setCompareTime(String time) {
        compareTime = time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookHistoryViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new BookHistoryViewHolder();
            view = inflater.inflate(R.layout.item_my_book_history, parent, false);
            holder.iconView = (ImageView) view.findViewById(R.id.img_icon);
            holder.takeStatusView = (TextView) view.findViewById(R.id.tv_take_status);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.typeView = (TextView) view.findViewById(R.id.tv_type);
            holder.timeLabelView = (TextView) view.findViewById(R.id.tv_time_lable);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.placeLabelView = (TextView) view.findViewById(R.id.tv_place_lable);
            holder.placeView = (TextView) view.findViewById(R.id.tv_place);
            holder.cancelView = (ImageView) view.findViewById(R.id.iv_cancel);

            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);
        } else {
            holder = (BookHistoryViewHolder) view.getTag();
        }

        Appointment history = getItem(position);
        // The patient avatar value is passed as both the first and third argument, with 0 as the
        // second.
        String url = imageHelper.getDownloadUrl(history.getPatientAvatar(), 0, history.getPatientAvatar());
        ImageLoader.displayImage(holder.iconView, url, R.drawable.yb_default_patient);
        String faceTime = history.getFaceTime();
        // The last argument is true only when getIsHour equals the string "1"; a null value simply
        // gives false.
        holder.timeView.setText(DateUtils.formatDisplayDate(getContext(), faceTime, "1".equals(history.getIsHour())));
        holder.placeView.setText(history.getPlace());
        holder.nameView.setText(history.getPatientName());

        holder.takeStatusView.setVisibility(history.getTakeStatus() == 1 ? View.VISIBLE : View.GONE);

        // 日期早于比较日期的置灰
        boolean historyEnd = false;
        // Only the first eight characters of each string are compared, as integers, so both must
        // be at least eight characters long and start with digits; a face-time prefix of 12345677
        // against a compare prefix of 12345678 marks the row ended, equal prefixes do not.
        if (!TextUtils.isEmpty(faceTime) && !TextUtils.isEmpty(compareTime)) {
            historyEnd = Integer.parseInt(faceTime.substring(0, 8)) < Integer.parseInt(compareTime.substring(0, 8));
        }
        // Colors are set on every bind, not just for ended rows, because a recycled row may still
        // carry gray from its previous item.
        int color = historyEnd ? Color.parseColor("#878787") : Color.BLACK;
        holder.nameView.setTextColor(color);
        holder.timeView.setTextColor(color);
        holder.placeView.setTextColor(color);

        // Reset to VISIBLE first because the last branch below may have hidden the badge on a
        // recycled row.
        holder.typeView.setVisibility(View.VISIBLE);
        int apptType = history.getApptType();
        // clinicMode wins over apptType and stays yellow even for ended rows; otherwise type 0 and
        // types 1 or 3 get their own text in green or blue, turning gray when ended, and any other
        // type hides the badge with INVISIBLE so its space is kept.
        if (clinicMode) {
            holder.typeView.setText(history.getClinicName());
            holder.typeView.setBackgroundResource(R.drawable.icon_book_type_yellow);
        } else if (apptType == 0) {
            holder.typeView.setText(R.string.msg_mz);
            if (historyEnd) {
                holder.typeView.setBackgroundResource(R.drawable.icon_book_type_gray);
            } else {
                holder.typeView.setBackgroundResource(R.drawable.icon_book_type_green);
            }
        } else if (apptType == 1 || apptType == 3) {
            holder.typeView.setText(R.string.msg_yygh);
            if (historyEnd) {
                holder.typeView.setBackgroundResource(R.drawable.icon_book_type_gray);
            } else {
                holder.typeView.setBackgroundResource(R.drawable.icon_book_type_blue);
            }
        } else {
            holder.typeView.setVisibility(View.INVISIBLE);
        }

        // Labels depend only on apptType and ignore clinicMode: 0 gets the book-time and
        // consult-place labels, every other value, including 1 and 3, gets consult-time and
        // outpatient labels.
        if (apptType == 0) {
            holder.timeLabelView.setText(R.string.medical_book_time_colon);
            holder.placeLabelView.setText(R.string.medical_consult_place_colon);
        } else {
            holder.timeLabelView.setText(R.string.medical_consult_time_colon);
            holder.placeLabelView.setText(R.string.medical_outpatient_colon);
        }

        // The cancel marker shows only when status equals the string "0"; null hides it.
        holder.cancelView.setVisibility("0".equals(history.getStatus()) ? View.VISIBLE : View.GONE);
        return view;
    }

    private class BookHistoryViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView typeView;
        TextView timeView;
        TextView placeView;
        TextView takeStatusView;
        TextView timeLabelView;
        TextView placeLabelView;
        ImageView cancelView;
    }
}
