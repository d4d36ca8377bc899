/*
 * Binds IcdItem entries to rows inflated from item_search_icd, keeping each row's name TextView in
 * a holder stored as the view's tag so that reused rows skip the lookup. A flag fixed at
 * construction decides whether every row shows the name with its room or the bare name.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.IcdItem;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

public class IcdSearchAdapter extends ArrayAdapter<IcdItem> {
	private LayoutInflater inflater;
	private boolean showRoomName;

	public IcdSearchAdapter(Context context, boolean showRoom) {
		super(context, R.layout.item_search_icd);
		inflater = LayoutInflater.from(context);
		showRoomName = showRoom;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IcdViewHolder viewHolder;
		// Only new rows are inflated, laid out by AutoLayoutUtils and given a holder. A recycled
		// convertView already carries its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_icd, parent, false);
			viewHolder = new IcdViewHolder();
			viewHolder.icdName = (TextView) convertView.findViewById(R.id.tv_icd_name);
			convertView.setTag(viewHolder);
			AutoLayoutUtils.layoutView(convertView);
		} else {
			viewHolder = (IcdViewHolder) convertView.getTag();
		}

		IcdItem icd = getItem(position);
		viewHolder.icdName.setText(showRoomName ? icd.getIcdNameWithRoom() : icd.getIcdName());
		return convertView;
	}


	private class IcdViewHolder {
		TextView icdName;
	}

}
