/*
 * Renders message rows whose body is a JSON payload, each row holding a nested list of doctors
 * with prices. getView inflates or reuses a row, caches its views in a ViewHolder tag, then hands
 * off to bindView. bindView parses the message content, picks which parts to show from the message
 * code, and builds a fresh DoctorListAdapter for the nested list through setDoctorList. The outer
 * and nested adapters share the outer inflater and the gray color read in the constructor. Taps on
 * the action views of rows with code "0103010" go to the ItemClickListener along with the row
 * position.
 */
package com.zenvator.doctor.ui.msg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorConsultInfo;
import com.zenvator.widget.ItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends ArrayAdapter<MsgBean> {
	private LayoutInflater inflater;
	private UserConfig userConfig;
	/**
	 * May be null; clicks are then ignored, because the handler checks it before calling.
	 */
	private ItemClickListener itemListener;

	/**
	 * Resolved once in the constructor and read by both setTextColors and the nested doctor rows,
	 * so a gray row and its doctor list use the same color.
	 */
	private int timeoutColor;

	public MsgAdapter(Context context, ItemClickListener itemListener) {
		super(context, R.layout.item_hz_msg);
		this.itemListener = itemListener;
		inflater = LayoutInflater.from(context);
		userConfig = UserConfig.getInstance();
		timeoutColor = context.getResources().getColor(R.color.yb_timeout_gray);
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById; the instance travels with the
	 * row as its tag.
	 */
	private class ViewHolder {
		TextView time, type, healthRecord, patient, remark, refuse, accept, content, price, reply;
		ListView doctorList;
		LinearLayout operation;
	}

	private class DoctorHolder {
		TextView doctorName, price;
	}

	/**
	 * A row may be a recycled view still showing an earlier message, so each call sets text,
	 * visibility and color explicitly rather than relying on layout defaults.
	 */
	private void bindView(final ViewHolder holder, final int position) {
		MsgBean model = getItem(position);
		holder.time.setText(DateUtils.formatRelativeString(model.getCreateTime(), false));
		try {
			// If the content fails to parse, control jumps to the catch block, which shows only
			// the description.
			JSONObject root = new JSONObject(model.getMsgContent());
			JSONObject businessData = JsonUtils.getJsonObject(root, "business");
			// A missing or empty business object clears the remark and shows the doctor list. The
			// price line appears only when business is non-empty and the code is one of those
			// listed.
			if (businessData != null && businessData.length() > 0) {
				holder.remark.setText(JsonUtils.getString(businessData, "remark"));
				// For example, code "0103070" with a non-empty business object shows the price and
				// hides the doctor list here, and the branch chain below then grays it; "0103030"
				// keeps the doctor list visible instead.
				if ("0103010".equals(model.getMsgCode())
						|| "0103070".equals(model.getMsgCode())
						|| "0103160".equals(model.getMsgCode())
						|| "0103090".equals(model.getMsgCode())
						|| "0000002".equals(model.getMsgCode())
						|| "0000001".equals(model.getMsgCode())
						|| "0000003".equals(model.getMsgCode())
						|| "0000005".equals(model.getMsgCode())
						|| "0000006".equals(model.getMsgCode())
						|| "0000004".equals(model.getMsgCode())) {
					holder.price.setVisibility(View.VISIBLE);
					holder.doctorList.setVisibility(View.GONE);
					holder.price.setText(DeviceUtils.formatPrice(getContext(), JsonUtils.getString(businessData, "price"), R.string.yb_param_yuan));
				} else {
					holder.price.setVisibility(View.GONE);
					holder.doctorList.setVisibility(View.VISIBLE);
				}
			} else {
				holder.remark.setText("");
				holder.price.setVisibility(View.GONE);
				holder.doctorList.setVisibility(View.VISIBLE);
			}
			JSONObject doctorData = JsonUtils.getJsonObject(root, "doctor");
			// The title uses the stored userName of the current user unless the payload carries a
			// non-empty doctor object, in which case its attendDoctorName is used.
			String doctorname = userConfig.getUserValue("userName");
			if (doctorData != null && doctorData.length() > 0) {
				doctorname = JsonUtils.getString(doctorData, "attendDoctorName");
			}
			holder.type.setText(getContext().getString(R.string.hz_sheet_title, doctorname));

			JSONObject patientData = JsonUtils.getJsonObject(root, "patient");
			String patientName = JsonUtils.getString(patientData, "patientName");
			// Cleared when there is no patient data, so a recycled row does not keep an earlier
			// patient's name.
			if (patientData != null && patientData.length() > 0) {
				holder.patient.setText(patientName);
			} else {
				holder.patient.setText("");
			}
			List<DoctorConsultInfo> doctorList = new ArrayList<DoctorConsultInfo>();
			// Builds the doctor rows from the top-level list array. Positions that are not JSON
			// objects are skipped, so the nested list can be shorter than the array.
			JSONArray listArray = JsonUtils.getJsonArray(root, "list");
			if (listArray != null) {
				int length = listArray.length();
				JSONObject jsonObj;
				DoctorConsultInfo doctorConsultInfo;
				for (int i = 0; i < length; i++) {
					jsonObj = JsonUtils.getJsonObjectAt(listArray, i);
					if (jsonObj != null) {
						doctorConsultInfo = new DoctorConsultInfo();
						doctorConsultInfo.setDoctorId(JsonUtils.getString(jsonObj, "doctorId"));
						doctorConsultInfo.setDoctorName(JsonUtils.getString(jsonObj, "doctorName"));
						doctorConsultInfo.setIMID(JsonUtils.getString(jsonObj, "IMID"));
						doctorConsultInfo.setPrice(JsonUtils.getString(jsonObj, "price"));
						doctorList.add(doctorConsultInfo);
					}
				}
			}

			// The branch chain decides which extra views appear and whether the row is grayed.
			// Each branch sets the same views and also calls both setTextColors and setDoctorList,
			// so no recycled state survives.
			if ("0103030".equals(model.getMsgCode()) || "0103150".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				// The refuse reason comes from the patient object's messRefuse field and follows
				// the description after a blank line.
				holder.content.setText(model.getMsgDesc() + "\n\n"
						+ getContext().getString(R.string.yb_refuse_reason_colon_param, JsonUtils.getString(patientData, "messRefuse")));
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else if ("0103010".equals(model.getMsgCode())) {
				// Only this code shows the health record link, the operation bar and the reply
				// button.
				holder.healthRecord.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.operation.setVisibility(View.VISIBLE);
				holder.reply.setVisibility(View.VISIBLE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);

				// One listener serves all four views. The receiver gets the tapped view and the
				// captured row position, so any distinction between the four actions has to come
				// from the view.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null) {
							itemListener.onItemClick(v, position);
						}
					}
				};
				holder.healthRecord.setOnClickListener(listener);
				holder.refuse.setOnClickListener(listener);
				holder.accept.setOnClickListener(listener);
				holder.reply.setOnClickListener(listener);
			} else if ("0103070".equals(model.getMsgCode()) || "0103060".equals(model.getMsgCode())
					|| "0103080".equals(model.getMsgCode()) || "0103110".equals(model.getMsgCode())
					|| "0103120".equals(model.getMsgCode()) || "0103090".equals(model.getMsgCode())
					|| "0103100".equals(model.getMsgCode()) || "0103140".equals(model.getMsgCode())
					|| "0103170".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(model.getMsgDesc());
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				// These codes and "0000006" below are the only ones that pass true, graying both
				// the row text and the nested doctor rows.
				setTextColors(holder, true);
				setDoctorList(doctorList, holder.doctorList, true);
			} else if ("0000006".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				// Built from the patient name read above, not from the message description.
				holder.content.setText(getContext().getString(R.string.dealwith_outtime_hz_remind, patientName));
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, true);
				setDoctorList(doctorList, holder.doctorList, true);
			} else if ("0000002".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(R.string.accept_hz_remind);
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else if ("0000001".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(R.string.refuse_hz_remind);
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else if ("0000004".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(R.string.complete_hz_remind);
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else if ("0000003".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				// The reply text is read from replyContent at the root of the payload, not from
				// the business object.
				holder.content.setText(getContext().getString(R.string.reply_hz_remind) + "\n\n" + getContext().getString(R.string.reply_hz_content)
						+ JsonUtils.getString(root, "replyContent"));
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else if ("0103130".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				// The consultatiOnopinion key is read from the payload root exactly as spelled.
				holder.content.setText(model.getMsgDesc() + "\n\n" + getContext().getString(R.string.reply_hz_content)
						+ JsonUtils.getString(root, "consultatiOnopinion"));
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else if ("0000005".equals(model.getMsgCode())) {
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(R.string.yb_dealed_on_other_device);
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			} else {
				// Any code not matched above falls back to the plain description in black with no
				// actions.
				holder.healthRecord.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(model.getMsgDesc());
				holder.operation.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				setTextColors(holder, false);
				setDoctorList(doctorList, holder.doctorList, false);
			}
		} catch (JSONException e) {
			// On malformed content, logs the error and resets the row to the plain description.
			// Title, patient, remark and price are cleared, and the doctor list is empty.
			Logger.error(e);
			holder.type.setText("");
			holder.patient.setText("");
			holder.remark.setText("");
			holder.price.setVisibility(View.GONE);
			holder.healthRecord.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(model.getMsgDesc());
			holder.operation.setVisibility(View.GONE);
			holder.reply.setVisibility(View.GONE);
			setTextColors(holder, false);
			setDoctorList(new ArrayList<DoctorConsultInfo>(), holder.doctorList, false);
		}
	}

	// 超时的会诊消息以灰色显示，其余为黑色
	private void setTextColors(ViewHolder holder, boolean highlight) {
		// A true flag applies timeoutColor to all five text views. False sets black explicitly,
		// because a recycled row may still be gray.
		if (highlight) {
			holder.type.setTextColor(timeoutColor);
			holder.patient.setTextColor(timeoutColor);
			holder.remark.setTextColor(timeoutColor);
			holder.content.setTextColor(timeoutColor);
			holder.price.setTextColor(timeoutColor);
		} else {
			holder.type.setTextColor(Color.BLACK);
			holder.patient.setTextColor(Color.BLACK);
			holder.remark.setTextColor(Color.BLACK);
			holder.price.setTextColor(Color.BLACK);
			holder.content.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Replaces the nested list's adapter on every bind instead of reusing it, so the doctor rows
	 * always carry this row's color flag. The adapter is attached before addAll, and the change
	 * notification from addAll then refreshes the list view.
	 */
	private void setDoctorList(List<DoctorConsultInfo> list, ListView listView, boolean highlight) {
		ArrayAdapter<DoctorConsultInfo> adapter = new DoctorListAdapter(getContext(), highlight);
		listView.setAdapter(adapter);
		adapter.addAll(list);
	}

	/**
	 * A non-static inner adapter for the nested doctor list. It reads the outer inflater and
	 * timeoutColor, so it can only be created from a MsgAdapter instance.
	 */
	private class DoctorListAdapter extends ArrayAdapter<DoctorConsultInfo> {
		private boolean highlight;

		public DoctorListAdapter(Context context, boolean highlight) {
			super(context, R.layout.item_hz_msg_doctor);
			this.highlight = highlight;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorHolder holder = null;
			if (convertView == null) {
				holder = new DoctorHolder();
				convertView = inflater.inflate(R.layout.item_hz_msg_doctor, parent, false);
				holder.doctorName = (TextView) convertView.findViewById(R.id.tv_doctor_name);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
				AutoLayoutUtils.layoutView(convertView);
			} else {
				holder = (DoctorHolder) convertView.getTag();
			}
			DoctorConsultInfo item = getItem(position);
			// Colors are set on every bind because a reused doctor row keeps whatever color it was
			// last given.
			holder.doctorName.setTextColor(highlight ? timeoutColor : Color.BLACK);
			holder.price.setTextColor(highlight ? timeoutColor : Color.BLACK);
			holder.doctorName.setText(item.getDoctorName());
			// Formatted with the same yuan template as the outer price line.
			holder.price.setText(DeviceUtils.formatPrice(getContext(), item.getPrice(), R.string.yb_param_yuan));
			return convertView;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated without being attached to the parent, as AdapterView requires.
		// AutoLayoutUtils.layoutView runs only here, so a recycled row is not processed twice.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hz_msg, parent, false);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.healthRecord = (TextView) convertView.findViewById(R.id.tv_health_record);
			holder.patient = (TextView) convertView.findViewById(R.id.tv_patient);
			holder.doctorList = (ListView) convertView.findViewById(R.id.lv_doctor_list);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.operation = (LinearLayout) convertView.findViewById(R.id.ll_operation);
			holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			holder.accept = (TextView) convertView.findViewById(R.id.tv_accept);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
			AutoLayoutUtils.layoutView(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All content binding happens in bindView; getView only creates or reuses the row.
		bindView(holder, position);
		return convertView;
	}
}
