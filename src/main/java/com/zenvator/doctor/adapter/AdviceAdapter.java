/*
 * Binds each ConsultationInfo item of this ArrayAdapter to a row inflated from item_advice,
 * showing the end day, doctor, organization and suggestion, plus a prescription marker only when
 * the item has one. Child views are looked up once when a row is inflated and cached in a holder
 * kept in the view's tag, so recycled rows skip findViewById. A null or empty suggestion is
 * replaced by the yb_wu string.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.DateUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.ConsultationInfo;

public class AdviceAdapter extends ArrayAdapter<ConsultationInfo> {
    private LayoutInflater inflater;

    public AdviceAdapter(Context context) {
        super(context, R.layout.item_advice);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AdviceViewHolder holder = null;
        // With no recycled view a new row is inflated and its children cached; otherwise the
        // holder stored in the tag at inflation is reused, which relies on every recycled row
        // having come through this branch.
        if (view == null) {
            view = inflater.inflate(R.layout.item_advice, parent, false);
            holder = new AdviceViewHolder();
            holder.endTimeView = (TextView) view.findViewById(R.id.tv_endTime);
            holder.hasPrescView = (TextView) view.findViewById(R.id.tv_hasPresc);
            holder.doctorNameView = (TextView) view.findViewById(R.id.tv_doctor_name);
            holder.hospitalNameView = (TextView) view.findViewById(R.id.tv_hospital_name);
            holder.adviceContentView = (TextView) view.findViewById(R.id.tv_advice_content);

            view.setTag(holder);

            // Layout scaling runs once per inflated row and is not repeated when the row is
            // reused.
            AutoLayoutUtils.layoutView(view);
        } else {
            holder = (AdviceViewHolder) view.getTag();
        }

        ConsultationInfo advice = getItem(position);
        holder.endTimeView.setText(DateUtils.formatDayString(advice.getEndTime()));
        // GONE rather than INVISIBLE, so rows without a prescription give up the marker's space.
        holder.hasPrescView.setVisibility(advice.isHavePresc() ? View.VISIBLE : View.GONE);
        holder.doctorNameView.setText(advice.getDoctorName());
        holder.hospitalNameView.setText(advice.getOrgName());
        String suggestion=advice.getSuggestion();
        holder.adviceContentView.setText(TextUtils.isEmpty(suggestion)?getContext().getString(R.string.yb_wu):suggestion);
        return view;
    }

    private class AdviceViewHolder {
        TextView endTimeView;
        TextView hasPrescView;
        TextView doctorNameView;
        TextView hospitalNameView;
        TextView adviceContentView;
    }
}
