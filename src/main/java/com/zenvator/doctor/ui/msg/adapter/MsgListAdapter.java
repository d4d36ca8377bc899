/*
 * Shows one row per MsgBean: the creator's name as title, the message description, a relative
 * creation date, an unread dot for new messages and an avatar. getView inflates item_msg only for
 * new rows, caches the views in a ViewHolder tag and rebinds every field on each call. The avatar
 * URL comes from UserConfig.getDownloadUrl, using the creator id and the bean's avatar value, and
 * ImageLoader is given the default patient drawable.
 */
package com.zenvator.doctor.ui.msg.adapter;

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
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;

public class MsgListAdapter extends ArrayAdapter<MsgBean> {
	private LayoutInflater inflater;
	private UserConfig userConfig;

	public MsgListAdapter(Context context) {
		super(context, R.layout.item_msg);
		inflater = LayoutInflater.from(context);
		userConfig = UserConfig.getInstance();
	}

	private class ViewHolder {
		TextView title, date, unreadPoint, content;
		ImageView avatar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_msg, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.unreadPoint = (TextView) convertView.findViewById(R.id.tv_unread_point);
			convertView.setTag(holder);
			AutoLayoutUtils.layoutView(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBean model = getItem(position);
		holder.content.setText(model.getMsgDesc());
		holder.title.setText(model.getCreateName());
		// Visibility is set both ways so a recycled row does not keep a dot from an earlier
		// message.
		holder.unreadPoint.setVisibility(model.isNew() ? View.VISIBLE : View.GONE);
		holder.date.setText(DateUtils.formatRelativeString(model.getCreateTime(), true));
		String url = userConfig.getDownloadUrl(model.getCreateBy(), 0, model.getAvatar());
		ImageLoader.load(holder.avatar, url, R.drawable.yb_default_patient);
		return convertView;
	}
}
