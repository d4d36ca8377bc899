/*
 * Edits one consultation time slot, a begin time and an end time, and returns them to the caller.
 * initData reads "beginTime", "endTime" and "timeOfDay" from the launching intent. Tapping a row
 * opens a wheel picker whose hour range depends on timeOfDay, and the picked time is written
 * straight into that row's text. Confirm checks the texts and returns them with RESULT_OK, while
 * clear returns empty strings, also with RESULT_OK. Both reuse the launching intent as the result,
 * so every extra the caller passed, such as "week", comes back with it.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.picker.WheelTimePickerDialog;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;

public class OnlineTimeDuringSettingActivity extends BaseActivity implements View.OnClickListener {

    private String timeOfDay;
    private String beginTime;
    private String endTime;
    private TextView confirmButton;
    private View startLayout;
    private TextView startView;
    private View endLayout;
    private TextView endView;
    private Button clearButton;

    /**
     * Compares two "H:mm" strings as numbers, hour first and then minute, and accepts only a begin
     * strictly before the end. For example, 9:30 to 10:05 passes on the hour, 10:05 to 10:05 fails
     * on equal minutes, and 11:00 to 9:30 fails.
     */
    private boolean isValidRange(String beginTime, String endTime) {
        String[] splitBegin = beginTime.split(":");
        String[] splitEnd = endTime.split(":");
        int beginHour = DeviceUtils.parseInt(splitBegin[0], 0);
        int beginMinute = DeviceUtils.parseInt(splitBegin[1], 0);
        int endHour = DeviceUtils.parseInt(splitEnd[0], 0);
        int endMinute = DeviceUtils.parseInt(splitEnd[1], 0);

        if (beginHour > endHour) {
            return false;
        } else if (beginHour == endHour) {
            return beginMinute < endMinute;
        } else {
            return true;
        }
    }

    /**
     * Reads the times from the views rather than from the fields, so it returns what the picker
     * last wrote. Both times must be set and in order before the activity finishes.
     */
    private void save() {
        String beginTime = startView.getText().toString();
        String endTime = endView.getText().toString();
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
            showShortToast(R.string.set_time_consult_tips);
            return;
        }

        if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
            if (!isValidRange(beginTime, endTime)) {
                showShortToast(R.string.before_time_tips);
                return;
            }
        }

        // Reusing the launching intent keeps its "week" and "timeOfDay" extras in the result, and
        // the caller uses them to find the slot to update.
        Intent intent = getIntent();
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sets hour bounds and a default from timeOfDay: "1" allows 8 to 11, "2" allows 12 to 16, and
     * "3" allows 17 to 23. A start defaults to the first hour at :00 and an end to the last hour
     * at :59. Any other value, including empty or null, allows 0 to 23 and defaults to 0:00. A
     * current "H:mm" value then replaces the default, so an end for "2" with nothing set opens at
     * 16:59.
     */
    private void showTimePicker(final TextView view, String timeOfDay, String currTime, boolean isStart) {
        int minHour, maxHour, defaultHour, defaultMinute;
        if (!"".equals(timeOfDay)) {
            if ("1".equals(timeOfDay)) {
                minHour = 8;
                maxHour = 11;
                if (isStart) {
                    defaultHour = minHour;
                    defaultMinute = 0;
                } else {
                    defaultHour = maxHour;
                    defaultMinute = 59;
                }
            } else if ("2".equals(timeOfDay)) {
                minHour = 12;
                maxHour = 16;
                if (isStart) {
                    defaultHour = minHour;
                    defaultMinute = 0;
                } else {
                    defaultHour = maxHour;
                    defaultMinute = 59;
                }
            } else if ("3".equals(timeOfDay)) {
                minHour = 17;
                maxHour = 23;
                if (isStart) {
                    defaultHour = minHour;
                    defaultMinute = 0;
                } else {
                    defaultHour = maxHour;
                    defaultMinute = 59;
                }
            } else {
                minHour = 0;
                maxHour = 23;
                defaultHour = 0;
                defaultMinute = 0;
            }
        } else {
            minHour = 0;
            maxHour = 23;
            defaultHour = 0;
            defaultMinute = 0;
        }
        // 有设置值时，以设置的时间为默认值
        if (!TextUtils.isEmpty(currTime)) {
            String[] split = currTime.split(":");
            // Only a value with exactly one colon is used, and anything else keeps the range's
            // default.
            if (split.length == 2) {
                defaultHour = DeviceUtils.parseInt(split[0], 0);
                defaultMinute = DeviceUtils.parseInt(split[1], 0);
            }
        }
        WheelTimePickerDialog.showTimePickerFullMinutes(this, minHour, maxHour, defaultHour, defaultMinute,
                new WheelTimePickerDialog.OnTimeSelectedListener() {

                    @Override
                    public void onTimeSelected(int hour, int minute) {
                        // Only the minutes are zero-padded, so hour 9 and minute 5 become "9:05".
                        // isValidRange compares numbers, so the unpadded hour still orders
                        // correctly.
                        String backUpTime = ""+(minute < 10? ("0" + minute):minute);
                        view.setText(hour + ":" + backUpTime);
                    }
                });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        beginTime = intent.getStringExtra("beginTime");
        endTime = intent.getStringExtra("endTime");
        timeOfDay = intent.getStringExtra("timeOfDay");
        // An absent extra leaves the row blank, and save() then rejects it until a time is picked.
        startView.setText(beginTime);
        endView.setText(endTime);
    }

    @Override
    protected void initEvents() {
        confirmButton.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            save();
        } else if (v == startLayout) {
            showTimePicker(startView, timeOfDay, startView.getText().toString(), true);
        } else if (v == endLayout) {
            showTimePicker(endView, timeOfDay, endView.getText().toString(), false);
        } else if (v == clearButton) {
            // Clearing skips the checks and returns empty begin and end times, which the caller
            // stores as an unset slot.
            Intent intent = getIntent();
            intent.putExtra("beginTime", "");
            intent.putExtra("endTime", "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_consulting, true);
        confirmButton = findViewById(R.id.tvRight);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.yb_ok);
        startLayout = findViewById(R.id.ll_start);
        startView = findViewById(R.id.tv_start);
        endLayout = findViewById(R.id.ll_end);
        endView = findViewById(R.id.tv_end);
        clearButton = findViewById(R.id.btn_clear);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_time_during_setting;
    }
}
