/*
 * An hour and minute picker with two wheels, limited to an hour range in which the last hour may
 * allow fewer minutes. The chosen hour and minute live in two fields that the wheel callbacks keep
 * updated; the minute wheel swaps between a full list and a shortened list depending on whether
 * the last hour is selected. Views and minute lists are created in findViews, filled in populate,
 * and the wheels are wired last. Every close goes through one dismiss path that reports the time
 * only when the positive button closed the dialog.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.util.StringUtils;

import com.zenvator.library.R;
import com.zenvator.widget.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelTimePickerDialog extends Dialog implements WheelPicker.OnItemSelectedListener, View.OnClickListener {

    private WheelPicker     hourPicker;
    private WheelPicker     minutePicker;

    private Button          negativeButton;
    private Button          positiveButton;

    private int             minHour = 0;
    private int             maxHour = 23;
    /**
     * Last minute allowed in maxHour only; every other hour offers 00 to 59.
     */
    private int             maxMinute = 59;

    private int             hour;
    private int             minute;

    /**
     * Both lists start at 00, so a minute wheel position equals the minute value in either list.
     */
    private List<String>    allMinutes;
    private List<String>    limitedMinutes;

    private OnTimeSelectedListener      timeSelectedListener;
    private DialogInterface.OnDismissListener dismissListener;

    private WheelTimePickerDialog(Context context, int minHour, int maxHour,
                                  int maxMinute, int defaultHour, int defaultMinute) {
        super(context, R.style.YbDialogStyle);
        this.minHour = minHour;
        this.maxHour = maxHour;
        this.hour = defaultHour;
        minute = defaultMinute;
        this.maxMinute = maxMinute;
    }

    private void bindListeners() {
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Builds two-digit labels, for example minHour 8 and maxHour 18 give eleven hours 08 to 18;
     * with maxMinute 30 the shortened list holds 00 to 30 while the full list holds all sixty
     * minutes.
     */
    private void populate() {
        hourPicker.setMaximumWidthText("00");
        minutePicker.setMaximumWidthText("00");

        List<String> hourData = new ArrayList<String>();
        for (int hour = minHour; hour <= maxHour; hour++) {
            hourData.add(StringUtils.leftPad(String.valueOf(hour), 2, "0"));
        }

        hourPicker.setData(hourData);

        String min;
        for (int minute = 0; minute < 60; minute++) {
            min = StringUtils.leftPad(String.valueOf(minute), 2, "0");
            allMinutes.add(min);

            if (minute <= maxMinute) {
                limitedMinutes.add(min);
            }
        }

        // The default hour picks which minute list is shown; the hour position is an offset from
        // minHour, so a default of 10 with minHour 8 selects position 2.
        minutePicker.setData(hour == maxHour ? limitedMinutes : allMinutes);
        hourPicker.setSelectedItemPosition(hour - minHour);
        minutePicker.setSelectedItemPosition(minute);
    }

    private void findViews() {
        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);
        hourPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_hour);
        minutePicker = (WheelPicker) findViewById(R.id.wheel_date_picker_minute);
        // The minute lists are created here, so findViews must run before populate appends to
        // them.
        allMinutes = new ArrayList<String>();
        limitedMinutes = new ArrayList<String>();
    }

    /**
     * 时间选择器(minHour~maxHour点，最后一小时最多maxMinute分，默认Hour，Minute)
     */
    public static void showTimePicker(Context context, int minHour, int maxHour,
                                      int maxMinute, int defaultHour, int defaultMinute, OnTimeSelectedListener listener) {
        WheelTimePickerDialog dialog = new WheelTimePickerDialog(context,
                minHour, maxHour, maxMinute, defaultHour, defaultMinute);
        dialog.setOnDateSelectedListener(listener);
        dialog.show();
    }

    /**
     * 时间选择器(minHour~maxHour点，默认Hour，Minute)
     */
    public static void showTimePickerFullMinutes(Context context, int minHour, int maxHour,
                                                 int defaultHour, int defaultMinute, OnTimeSelectedListener listener) {
        // Passing 59 as maxMinute makes both minute lists equal, so the last hour is not
        // shortened.
        showTimePicker(context, minHour, maxHour, 59,
                defaultHour, defaultMinute, listener);
    }

    private void setOnDateSelectedListener(OnTimeSelectedListener listener) {
        timeSelectedListener = listener;
    }

    /**
     * When the hour leaves maxHour the full minute list is restored, and when it becomes maxHour
     * the shortened list is shown, so only the last hour caps the minutes.
     */
    @Override
    public void onItemSelected(WheelPicker picker, int position) {
        int id = picker.getId();
        if (id == R.id.wheel_date_picker_hour) {
            if (hour == maxHour) {
                minutePicker.setData(allMinutes);
            }
            hour = minHour + position;
            if (hour == maxHour) {
                minutePicker.setData(limitedMinutes);
            }
            // After a list swap the wheel's position may differ from the stored minute, so the
            // minute is read back from the wheel.
            this.minute = this.minutePicker.getCurrentItemPosition();
        } else if (id == R.id.wheel_date_picker_minute) {
            minute = position;
        }
    }

    @Override
    public void dismiss() {
        // Routing every dismissal through the negative-button path means closing by any other
        // means reports no time.
        onClick(negativeButton);
    }

    @Override
    public void onClick(final View view) {
        // A new base-class listener is set on each close so that it knows the triggering view; it
        // reports hour and minute only for the positive button, then calls the caller's dismiss
        // listener.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (view == positiveButton && timeSelectedListener != null) {
                    timeSelectedListener.onTimeSelected(hour, minute);
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_wheel_time_picker);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;

        findViews();
        populate();
        bindListeners();
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int minute);
    }
}
