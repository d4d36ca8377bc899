/*
 * Shows PatientInfo rows with an avatar, name, remark and, when enabled, purchase and expiration
 * dates, using a tagged holder so recycled rows skip findViewById. Both public constructors go
 * through the private one: one takes an avatar click listener and hides the dates, while the other
 * takes the date flag and leaves the listener null. Each bind builds the avatar URL from the
 * UserConfig singleton and hands it to ImageLoader. A tap on the avatar reports the row's position
 * to the listener.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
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
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.widget.ItemClickListener;

public class PatientListAdapter extends ArrayAdapter<PatientInfo> {
	private UserConfig avatarResolver;
	private LayoutInflater inflater;
	private boolean showDates;
	private ItemClickListener clickListener;

	public PatientListAdapter(Context context, ItemClickListener imageListener) {
		this(context, false, imageListener);
	}
	public PatientListAdapter(Context context, boolean showDates) {
		this(context, showDates, null);
	}
	/**
	 * Shared by both public constructors. The showDates flag and the listener are set only here,
	 * so they stay the same for the adapter's whole lifetime.
	 */
	private PatientListAdapter(Context context, boolean showDates, ItemClickListener imageListener) {
		super(context, R.layout.item_org_patient);
		inflater = LayoutInflater.from(context);
		avatarResolver = UserConfig.getInstance();
		this.showDates = showDates;
		this.clickListener = imageListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PatientViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_org_patient, parent, false);
			viewHolder = new PatientViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_patient);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_patient_name);
			viewHolder.remark = (TextView) convertView.findViewById(R.id.tv_patient_remark);
			viewHolder.dateLayout = convertView.findViewById(R.id.ll_expiry_date_layout);
			viewHolder.purchaseDate = (TextView) convertView.findViewById(R.id.tv_purchase_date);
			viewHolder.expirationDate = (TextView) convertView.findViewById(R.id.tv_expiration_date);
			convertView.setTag(viewHolder);
			AutoLayoutUtils.layoutView(convertView);
		} else {
			viewHolder = (PatientViewHolder) convertView.getTag();
		}

		PatientInfo patientInfo = getItem(position);
		String url = avatarResolver.getDownloadUrl(patientInfo.getPatientId(), 0, patientInfo.getAvatar());
		viewHolder.name.setText(patientInfo.getPatientName());
		ImageLoader.loadImage(viewHolder.avatar, url, R.drawable.yb_default_patient);
		// The date block's visibility is set on every bind. When the block is hidden, the date
		// texts are left untouched because the block is GONE.
		viewHolder.dateLayout.setVisibility(showDates ? View.VISIBLE : View.GONE);
		if (showDates) {
			viewHolder.purchaseDate.setText(getContext().getString(R.string.purchase_date, DateUtils.formatDayString(patientInfo.getPurchaseDate())));
			viewHolder.expirationDate.setText(getContext().getString(R.string.expiration_date, DateUtils.formatDayString(patientInfo.getExpirationDate())));
		}
		viewHolder.remark.setText(patientInfo.getRemark());

		// A new listener is attached on each bind so that the captured position matches the item
		// now shown in this recycled row, and it replaces the previous listener. When the listener
		// is null, the tap does nothing.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onItemClick(view, position);
				}
			}
		});

		return convertView;
	}


	private class PatientViewHolder {
		ImageView avatar;
		TextView name;
		TextView remark;
		View dateLayout;
		TextView purchaseDate;//购买日期
		TextView expirationDate;//到期日期
	}

}
