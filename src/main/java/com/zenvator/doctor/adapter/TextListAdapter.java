/*
 * Shows TemplateItem contents as a numbered list, one item per row, using the root TextView of
 * item_multiple_text directly and reusing recycled rows.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.TemplateItem;

public class TextListAdapter extends ArrayAdapter<TemplateItem> {

    private LayoutInflater inflater;

    public TextListAdapter(Context context) {
        super(context, R.layout.item_multiple_text);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_multiple_text, parent, false);
            AutoLayoutUtils.layoutView(convertView);
        }
        TextView tvText = (TextView) convertView;
        // Numbering starts at one: the item at position 0 with content "abc" shows as "1.abc", and
        // the item at position 9 shows "10." followed by its content.
        tvText.setText((position +1) + "." + getItem(position).getContent());
        return convertView;
    }

}
