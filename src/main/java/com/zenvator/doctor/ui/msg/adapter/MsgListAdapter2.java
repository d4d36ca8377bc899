/*
 * Lists messages like MsgListAdapter, but takes the title and avatar from the LyBean carried as
 * each message's content object, using its patient id and name. moveToTop lets a caller swap in a
 * newer message from a sender already listed and place it first. getView caches row views in a
 * ViewHolder tag and rebinds every field on each call.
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
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;

public class MsgListAdapter2 extends ArrayAdapter<MsgBean> {
	private LayoutInflater inflater;
	private UserConfig userConfig;

	public MsgListAdapter2(Context context) {
		super(context, R.layout.item_msg);
		inflater = LayoutInflater.from(context);
		userConfig = UserConfig.getInstance();
	}

	private class ViewHolder {
		TextView unreadPoint, title, date, content;
		ImageView avatar;
	}

	/**
	 * 用新消息替换同一发送者的旧消息，并移到列表顶部
	 * 
	 * @param model
	 */
	public void moveToTop(MsgBean model) {
		if(model == null){
			return;
		}
		// Only the first item with the same createBy is replaced. The loop stops right after,
		// because remove and insert shift the indices it walks. If no item matches, the list stays
		// unchanged and the model is not added.
		for (int i = 0; i < getCount(); i++) {
			MsgBean item = getItem(i);
			if(model.getCreateBy().equals(item.getCreateBy())){
				remove(item);
				insert(model, 0);
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_msg, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.unreadPoint = (TextView) convertView.findViewById(R.id.tv_unread_point);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
			AutoLayoutUtils.layoutView(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBean model = getItem(position);
		holder.date.setText(DateUtils.formatRelativeString(model.getCreateTime(), true));
		holder.content.setText(model.getMsgDesc());
		holder.unreadPoint.setVisibility(model.isNew()? View.VISIBLE: View.GONE);
		// Every item must carry a LyBean as its content object, or this cast fails.
		LyBean lyBean = (LyBean)model.getMsgContentObj();
		String url = userConfig.getDownloadUrl(lyBean.getPatientId(), 0, lyBean.getAvatar());
		ImageLoader.load(holder.avatar, url, R.drawable.yb_default_patient);
		holder.title.setText(lyBean.getPatientName());
		return convertView;
	}
}
