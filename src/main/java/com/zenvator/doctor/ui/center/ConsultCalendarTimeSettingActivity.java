/*
 * Lets the user pick a start and end time of day for consultations and returns them to the caller.
 * The launching intent supplies the current "beginTime", "endTime" and "timeOfDay"; each row opens
 * a TimePickerDialog limited to that period's hours, and the chosen value is written back as
 * "H:MM" text. Confirming reads both labels back, checks that start comes before end, and returns
 * them on the same intent. Clearing instead returns two empty strings. Because the launching
 * intent is reused for the result, any other extras the caller sent, such as "timeOfDay", go back
 * unchanged.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.widget.TimePickerDialog;

public class ConsultCalendarTimeSettingActivity extends YibaoActivity implements View.OnClickListener {

	private TextView confirmText;               // 确认按钮
	private RelativeLayout startLayout;         // 开始
	private TextView startTimeText;             // 开始时间
	private RelativeLayout endLayout;           // 结束
	private TextView endTimeText;               // 结束时间
	private Button clearButton;                 // 清空时间

	private String beginTime;                   // 开始时间，格式：00:00
	private String endTime;                     // 结束时间，格式：00:00
	/**
	 * Used only to pick the picker's hour range and starting time; null or any unlisted value is
	 * treated like the all-day case.
	 */
	private String timeOfDay;                   // 日期时段，''：全天，1：上午，2：下午，3：晚上

	@Override
	protected int getLayoutId() {
		return R.layout.activity_doctor_consultcalendar_time_setting;
	}

	@Override
	protected void initViews() {
		initTitleBar(R.string.center_tv_consulting, true);
		confirmText = (TextView) findViewById(R.id.tvRight);
		startLayout = (RelativeLayout) findViewById(R.id.rlayout_start);
		startTimeText = (TextView) findViewById(R.id.tv_start);
		endLayout = (RelativeLayout) findViewById(R.id.rlayout_end);
		endTimeText = (TextView) findViewById(R.id.tv_end);
		clearButton = (Button) findViewById(R.id.btn_clear);
	}

	@Override
	protected void initData() {
		beginTime = getIntent().getStringExtra("beginTime");
		endTime = getIntent().getStringExtra("endTime");
		timeOfDay = getIntent().getStringExtra("timeOfDay");

		confirmText.setVisibility(View.VISIBLE);
		confirmText.setText(R.string.yb_ok);
		// The labels are the only holders of the current selection from here on; the picker and
		// confirmSelection read them rather than the fields.
		startTimeText.setText(beginTime);
		endTimeText.setText(endTime);
	}

	@Override
	protected void bindListeners() {
		confirmText.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tvRight:
				confirmSelection();
				break;
			case R.id.rlayout_start:
				showTimePicker(startTimeText,timeOfDay,startTimeText.getText().toString(),true);
				break;
			case R.id.rlayout_end:
				showTimePicker(endTimeText,timeOfDay,endTimeText.getText().toString(),false);
				break;
			case R.id.btn_clear:
				// Returns empty strings rather than removing the extras, so the caller always
				// receives both keys.
				Intent intent = getIntent();
				intent.putExtra("beginTime","");
				intent.putExtra("endTime","");
				setResult(RESULT_OK,intent);
				finish();
				break;
		}
	}

	/**
	 * 显示对话框
	 */
	private void showTimePicker(final TextView textView, String timeOfDay, String hourMinute, boolean isStart){
		int minHour = 0,maxHour = 23;
		int hour = 0,minute=0;
		// Null is not equal to "", so a null period enters this branch and falls through to the
		// final else, which resets the start to 0:00.
		if (!"".equals(timeOfDay)) {
			hour = 23;
			minute = 59;
			if ("1".equals(timeOfDay)) {
				minHour = 8;
				maxHour = 11;
				if(isStart){
					hour = 8;
					minute = 0;
				}else {
					hour = 11;
				}
			} else if ("2".equals(timeOfDay)) {
				minHour = 12;
				maxHour = 16;
				if(isStart){
					hour = 12;
					minute = 0;
				}else {
					hour = 16;
				}
			} else if("3".equals(timeOfDay)){
				minHour = 17;
				maxHour = 23;
				if(isStart){
					hour = 17;
					minute = 0;
				}else {
					hour = 23;
				}
			} else {
				hour = 0;
				minute = 0;
			}

		}
		if(!TextUtils.isEmpty(hourMinute)){
			String[] hourMinutes = hourMinute.split(":");
			// A label without exactly one colon keeps the period default instead of being parsed.
			if(hourMinutes.length == 2){
				hour = Integer.valueOf(hourMinutes[0]);
				minute = Integer.valueOf(hourMinutes[1]);
			}
		}

		TimePickerDialog.showPicker(this, minHour, maxHour, hour, minute,
				new TimePickerDialog.TimeSelectListener() {
					@Override
					public void onTimeSelected(int hour, int minute) {
						// Only the minute is zero-padded, so 8:05 comes out as "8:05" and 17:30 as
						// "17:30"; isValidTimeRange compares the numbers, so the uneven width does
						// not matter.
						String temp = hour + ":";
						if (minute<10){
							temp = temp + "0" + minute;
						}else{
							temp = temp + minute;
						}
						textView.setText(temp);
					}
				});
	}

	/**
	 * Refuses to return until both times are set and the start is earlier than the end, showing a
	 * different toast for each case; only a passing pair is put on the intent before finishing.
	 */
	private void confirmSelection() {
		String consultStart = startTimeText.getText().toString();
		String consultEnd = endTimeText.getText().toString();
		boolean isStartNull = TextUtils.isEmpty(consultStart);
		boolean isEndNull = TextUtils.isEmpty(consultEnd);
		if (isStartNull || isEndNull) {
			showToastRes(R.string.hint_calendar_setting_time_consult_tips);
			return;
		}
		if (!isStartNull && !isEndNull){
			boolean isValid = isValidTimeRange(consultStart,consultEnd);
			if(!isValid){
				showToastRes(R.string.toast_calendar_setting_time_compare_tips);
				return;
			}
		}
		Intent intent = getIntent();
		intent.putExtra("beginTime",consultStart);
		intent.putExtra("endTime",consultEnd);
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * 判断时间段是否正确
	 */
	private boolean isValidTimeRange(String consultStart,String consultEnd){
		String[] arrayConsultstart = consultStart.split(":");
		String[] arrayConsultEnd = consultEnd.split(":");
		int startHour = Integer.valueOf(arrayConsultstart[0]);
		int startMinute = Integer.valueOf(arrayConsultstart[1]);
		int endHour = Integer.valueOf(arrayConsultEnd[0]);
		int endMinute = Integer.valueOf(arrayConsultEnd[1]);
		if(startHour > endHour ){
			return false;
		}
		if(startHour == endHour){//小时一样
			if(startMinute < endMinute){
				return true;
			}else {
				return false;
			}
		}
		return true;
	}
}
