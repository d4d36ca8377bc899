/*
 * Binds HospitalInfo entries to single-text rows that show each hospital's organisation name.
 * Items are added through the ArrayAdapter methods, and recycled rows only get their text
 * replaced.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.http.model.HospitalInfo;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

/**
 * Hospitals by name, one per row.
 */
public class HospitalAdapter extends ArrayAdapter<HospitalInfo> {
    private LayoutInflater inflater;

    public HospitalAdapter(Context context) {
        super(context, R.layout.item_single_text);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and laid out once; a recycled row skips both steps.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_single_text, parent, false);
            AutoLayoutUtils.layoutView(convertView);
        }
        ((TextView) convertView).setText(getItem(position).getHospitalOrgName());
        return convertView;
    }
}
