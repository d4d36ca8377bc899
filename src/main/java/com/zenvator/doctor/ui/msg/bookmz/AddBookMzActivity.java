/*
 * Collects the details of an appointment and submits it: a date with an optional period, an
 * optional time inside that period, a clinic and a remark. initData either builds a new
 * appointment bean or takes the one passed in, then loads the patient's avatar. onClick opens a
 * picker for each row, and its result comes back through onActivityResult under request code 0, 1
 * or 2. The shared calendar field holds the chosen date and time, and timeLimit from the date
 * picker narrows the hour range offered by the time picker. submitBooking checks the date, the
 * clinic and that the time is in the future, sends the request, and on success returns msgBean and
 * mzBean as the result.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.picker.WheelTimePickerDialog;
import app.http.request.ApiRequest.RequestCallback2;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.api2.FaceDiagnoseSaveApi;
import com.zenvator.doctor.api2.PatientSimpleInfoTask;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DepartmentCategory;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.ui.consult.MZCalendarActivity;

import java.util.Calendar;

/**
 * 确认预约看诊
 */
public class AddBookMzActivity extends BaseActivity implements View.OnClickListener {

	private ImageView headImage;
	private TextView nameText;
	private TextView friendNameText;
	private TextView dateText;

	private TextView timeText;
	
	private TextView locationText;
	private TextView remarkText;
	private Button okButton;
	/**
	 * Appointment being filled in. It is created here when no message extra was passed, otherwise
	 * it is read from the "mzBean" extra. The pickers write the address and remark into it, and
	 * submitBooking writes isHour and the face time before sending.
	 */
	private MzBean mzBean;
	/**
	 * Message this booking answers, or null for a new booking. It goes to the save request
	 * unchanged and is returned in the result intent.
	 */
	private MsgBean msgBean;
	private LinearLayout dateLayout;
	private LinearLayout timeLayout;
	private LinearLayout locationLayout;
	private LinearLayout remarkLayout;

	private LinearLayout telLayout;
	private TextView telText;
	/** 诊所ID */
	private String locationId;

	/**
	 * True only after a time picked in the dialog lies in the future. Picking a new date resets
	 * it, a rejected time leaves it as it was, and it is sent as "1" or "0".
	 */
	private boolean isHour = false;
	/** 可预约时间段 */
	private String timeLimit;
	// 记录用户选择的日期和时间
	private java.util.Calendar calendar = DateUtils.getCalendar();
	@Override
	protected void initViews() {
		setTitleRes(R.string.msg_mz, true);
		okButton = (Button) findViewById(R.id.btn_ok);

		headImage = (ImageView) findViewById(R.id.iv_head);
		nameText = (TextView) findViewById(R.id.tv_name);
		friendNameText = (TextView) findViewById(R.id.tv_friend_name);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		timeLayout = (LinearLayout) findViewById(R.id.ll_time);
		telLayout = (LinearLayout) findViewById(R.id.ll_tel);
		// The phone row is hidden here and again in both branches of initData, so it stays hidden
		// even though telText is still filled for book type 1.
		telLayout.setVisibility(View.GONE);
		
		locationLayout = (LinearLayout) findViewById(R.id.ll_location);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);

		dateText = (TextView) findViewById(R.id.tv_date);
		locationText = (TextView) findViewById(R.id.tv_location);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		timeText = (TextView) findViewById(R.id.tv_time);
		
		telText = (TextView) findViewById(R.id.tv_tel);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
		// With no message extra this is a fresh booking: user id from the user manager, state 0,
		// book type 0, and patient id and name from the intent. With a message extra the bean
		// comes from the "mzBean" extra, which is read without a check right after.
		if (msgBean == null) {
			mzBean = new MzBean();
			mzBean.setUserId(getUserManager().getUserValue("userId"));
			mzBean.setState(0);
			mzBean.setBookType(0);
			mzBean.setPatientId(intent.getStringExtra("patientId"));
			mzBean.setPatientName(intent.getStringExtra("patientName"));
		} else {
			mzBean = (MzBean) intent.getSerializableExtra("mzBean");
		}
		int bookType = mzBean.getBookType();
		// Type 0 shows the patient's own name. Type 1 shows the friend name and adds a second line
		// naming the patient as parent. Any other type leaves both name views as laid out.
		if (bookType == 0) {
			nameText.setText(mzBean.getPatientName());
			telLayout.setVisibility(View.GONE);
			
			friendNameText.setVisibility(View.GONE);
		} else if (bookType == 1) {
			nameText.setText(mzBean.getFriendName());
			friendNameText.setVisibility(View.VISIBLE);
			friendNameText.setText(getString(R.string.param_parent, mzBean.getPatientName()));
			telLayout.setVisibility(View.GONE);
			telText.setText(mzBean.getTel());
		}
		PatientSimpleInfoTask task = new PatientSimpleInfoTask(this);
		task.requestPatientSimpleInfo(mzBean.getPatientId());
		// The callback is attached before executeWithProgress runs the request, so the avatar
		// reply always has a handler.
		task.setCallback(new RequestCallback2<PatientInfo>() {
			
			@Override
			public void onSuccess(String retCode, String retMsg, PatientInfo data) {
				String url = getUserManager().getDownloadUrl(data.getPatientId(), 0, data.getAvatar());
				ImageLoader.display(headImage, url, R.drawable.yb_default_patient);
			}
			
			@Override
			public void onFailure(String retCode, String retMsg, int bizCode) {
				showShortToastText(retMsg);
			}
		});
		task.executeWithProgress(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_book_mz;
	}

	@Override
	protected void initEvents() {
		okButton.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 0:
				// 选择日期
				long currentTime = data.getLongExtra("timeMillis", System.currentTimeMillis());
				timeLimit = data.getStringExtra("timeLimit");
				calendar.setTimeInMillis(currentTime);
				if("1".equals(timeLimit)) {
					calendar.set(Calendar.HOUR_OF_DAY, 8);
				}else if("2".equals(timeLimit)){
					calendar.set(Calendar.HOUR_OF_DAY, 12);
				}else if("3".equals(timeLimit)){
					calendar.set(Calendar.HOUR_OF_DAY, 17);
				}
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				dateText.setText(DateUtils.formatDateWithPeriod(this, currentTime, timeLimit));
				timeText.setText("");
				isHour = false;

				break;
			case 1:
				// 选择看诊地点
				DepartmentCategory category = (DepartmentCategory) data.getSerializableExtra("PracticeBean");
				// locationId is kept both for the save request and to mark this clinic when the
				// list is opened again.
				locationId = category.getOneLevelId();
				String address = category.getOneLevelName();
				mzBean.setAddress(address);
				locationText.setText(address);
				break;
				
			case 2:
				// 备注
				String remark = data.getStringExtra("content");
				mzBean.setRemark(remark);
				remarkText.setText(remark);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			submitBooking();
		} else if (v == dateLayout) {
			Intent intent = new Intent(this, MZCalendarActivity.class);
			intent.putExtra("timeMillis", calendar.getTimeInMillis());
			intent.putExtra("canClick", true);
			startActivityForResult(intent, 0);
		} else if (v == timeLayout) {
			// A date must be chosen before a time, because the time picker's hour range comes from
			// the timeLimit set by the date picker.
			String date = dateText.getText().toString().trim(); 
			if (TextUtils.isEmpty(date)) {
				showShortToast(R.string.yb_select_date);
				return;
			}
			showTimePicker();
		} else if (v == locationLayout) {
			Intent intent = new Intent(this, BookMzOrgListActivity.class);
			// The current clinic id is passed so the list can tick it; on the first pick it is
			// null.
			intent.putExtra("orgId", locationId);
			startActivityForResult(intent, 1);
		} else if (v == remarkLayout) {
			Intent intent = new Intent(this, CustomEditTextActivity.class);
			intent.putExtra("title", getString(R.string.yb_remark));
			intent.putExtra("hint", getString(R.string.book_mz_remark_content_hint));
			intent.putExtra("content", remarkText.getText().toString());
			// The editor is given a 100-character limit and the current remark text to start from.
			intent.putExtra("maxLength", 100);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * 发送预约看诊请求
	 */
	private void submitBooking() {
		// 看诊日期
		if(TextUtils.isEmpty(dateText.getText().toString().trim())){
			// The date is checked by the text shown in the date row, which is empty until the date
			// picker has returned once.
			showShortToast(R.string.yb_select_date);
			return;
		}
		
		// 诊所选择
		if (TextUtils.isEmpty(locationId)) {
			showShortToast(R.string.yb_location_hint);
			return;
		}
		// The whole calendar is compared with now, so with no time picked the period start counts.
		// For example, a "1" booking for today is set to 08:00 and is rejected once 08:00 has
		// passed.
		if(System.currentTimeMillis() >= calendar.getTimeInMillis()){
			showShortToast(R.string.before_date_toast);
			return;
		}
		// isHour is sent as "1" only if a time was accepted after the last date change.
		mzBean.setIsHour(isHour ? "1" : "0");
		// 下次看诊时间
		mzBean.setFaceTime(DateUtils.formatCompact(calendar.getTimeInMillis()));
		FaceDiagnoseSaveApi api = new FaceDiagnoseSaveApi(this);
		api.setFaceDiagnoseParams(msgBean, mzBean, locationId);
		api.setCallback(new RequestCallback2<Void>() {
			@Override
			public void onSuccess(String retCode, String retMsg, Void data) {
				showShortToastText(retMsg);
				
				Intent intent = new Intent();
				intent.putExtra("msgBean", msgBean);
				intent.putExtra("mzBean", mzBean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String retCode, String retMsg, int bizCode) {
				// bizCode 2001 only shows the message and keeps the screen open. 2002 shows it and
				// closes without setting a result. Any other code is not handled here.
				switch (bizCode) {
				case 2001:
					showShortToastText(retMsg);
					break;
				case 2002:
					showShortToastText(retMsg);
					finish();
					break;
				default:
					break;
				}
			}
		});
		api.executeWithProgress(true);
	}

	private void showTimePicker() {
		// Hour bounds passed to the picker: period "1" is 8 to 11:59, "2" is 12 to 16:59, "3" is
		// 17 to 20:00, and no period is 0 to 23:59. The wheel starts at the calendar's current
		// hour and minute.
		int startHour;
		int endHour;
		int endminute;
		if("1".equals(timeLimit)){
			startHour = 8;
			endHour = 11;
			endminute = 59;
		}else if("2".equals(timeLimit)){
			startHour = 12;
			endHour = 16;
			endminute = 59;
		}else if("3".equals(timeLimit)){
			startHour = 17;
			endHour = 20;
			endminute = 0;
		}else{
			startHour = 0;
			endHour = 23;
			endminute = 59;
		}
		WheelTimePickerDialog.showTimePicker(this, startHour,endHour,endminute,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				new WheelTimePickerDialog.OnTimeSelectedListener() {

					@Override
					public void onTimeSelected(int hour, int minute) {
						// The previous hour and minute are saved so that a rejected pick can be
						// rolled back. Only hour and minute change here, so the date from the date
						// picker is kept.
						int oldHour = calendar.get(Calendar.HOUR_OF_DAY);
						int oldMinute = calendar.get(Calendar.MINUTE);
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						if(System.currentTimeMillis() >= calendar.getTimeInMillis()){  //选择时间小于系统时间，提示无法选择
							calendar.set(Calendar.HOUR_OF_DAY, oldHour);
							calendar.set(Calendar.MINUTE, oldMinute);
							showShortToast(R.string.before_date_toast);
							// After a rejected pick, isHour stays true only if an earlier accepted
							// time is still shown. For example, at 10:30 today, picking 9:00
							// restores the old values and shows the toast.
							isHour = !TextUtils.isEmpty(timeText.getText());
						}else{
							timeText.setText(DateUtils.formatTimeOfDay(calendar.getTimeInMillis()));
							isHour = true;
						}
					}
				});
	}
}
