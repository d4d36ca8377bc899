/*
 * Lists RoomInfo entries by their room org name, one per row, and reuses the rows the list hands
 * back instead of inflating new ones.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.core.model.RoomInfo;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

public class OrgRoomAdapter extends ArrayAdapter<RoomInfo> {
	private LayoutInflater inflater;

	public OrgRoomAdapter(Context context) {
		super(context, R.layout.item_single_text);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_single_text, parent, false);
			AutoLayoutUtils.layoutView(convertView);
		}
		// The inflated root of item_single_text is itself the CheckedTextView, so no holder or
		// lookup is needed. A layout with a different root type would throw ClassCastException
		// here.
		CheckedTextView tvContent = (CheckedTextView) convertView;
		tvContent.setText(getItem(position).getRoomOrgName());
		return convertView;
	}

}
