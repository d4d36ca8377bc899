/*
 * Binds ReferralStatus entries to rows showing the status, a formatted time and an optional
 * reason. Rows are inflated once and then recycled, and every field is reset on each bind.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.model.ReferralStatus;
import app.util.DateUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

/**
 * A status history: each row the status, its time and, when there is one, the reason.
 */
public class StateListAdapter extends ArrayAdapter<ReferralStatus> {
    private LayoutInflater inflater;

    public StateListAdapter(Context context) {
        super(context, R.layout.item_state);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_state, parent, false);
            AutoLayoutUtils.layoutView(convertView);
        }
        ReferralStatus item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(item.getStatus());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtils.formatDateTimeString(item.getTime()));
        TextView descView = convertView.findViewById(R.id.tv_desc);
        descView.setText(item.getDesc());
        // A null or empty reason hides the view, so a recycled row that showed a reason does not
        // leave a gap; setText still runs before this.
        descView.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
