/*
 * A three-wheel year, month and day picker restricted to a date range, with one Calendar holding
 * the chosen date throughout. The range ends are split into year, month and day bounds once in the
 * constructor; the wheels list every year in range, and list full months and days except in the
 * boundary year or month, where they start or stop at the bound. Each wheel selection writes into
 * the calendar and rebuilds the wheels below it, clamping the date back into range. Closing routes
 * through one path that reports the date only when the positive button closed it.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.util.DateUtils;
import app.util.StringUtils;

import com.zenvator.library.R;
import com.zenvator.widget.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDatePickerDialog extends Dialog implements WheelPicker.OnItemSelectedListener, View.OnClickListener {

    private WheelPicker yearPicker;
    private WheelPicker monthPicker;
    private WheelPicker dayPicker;

    private Button      negativeButton;
    private Button      positiveButton;

    /**
     * Holds the currently chosen date; the wheels are rebuilt from it, and its millisecond value
     * is what the listener receives.
     */
    private Calendar    calendar;
    /**
     * Months in these bounds are Calendar's zero-based values, so January is 0; the wheels show
     * them plus one.
     */
    private int         minYear;
    private int         minMonth;
    private int         minDay;
    private int         maxYear;
    private int         maxMonth;
    private int         maxDay;

    private OnDateSelectedListener      dateSelectedListener;
    private DialogInterface.OnDismissListener dismissListener;

    private WheelDatePickerDialog(Context context, long startTimeMillis, long endTimeMillis,
                                  long defaultTimeMillis) {
        super(context, R.style.YbDialogStyle);
        calendar = DateUtils.getCalendar();

        calendar.setTimeInMillis(startTimeMillis);
        minYear = calendar.get(Calendar.YEAR);
        minMonth = calendar.get(Calendar.MONTH);
        minDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(endTimeMillis);
        maxYear = calendar.get(Calendar.YEAR);
        maxMonth = calendar.get(Calendar.MONTH);
        maxDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A default outside the range is ignored, leaving the calendar at the range end that was
        // set last.
        if (defaultTimeMillis >= startTimeMillis && defaultTimeMillis <= endTimeMillis) {
            calendar.setTimeInMillis(defaultTimeMillis);
        }
    }

    private void bindListeners() {
        yearPicker.setOnItemSelectedListener(this);
        monthPicker.setOnItemSelectedListener(this);
        dayPicker.setOnItemSelectedListener(this);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * The year wheel has one entry per year, so a range from 2020 to 2025 gives six items and the
     * year 2023 sits at position 3; months and days are then built for that year.
     */
    private void initPickers() {
        yearPicker.setMaximumWidthText("0000");
        monthPicker.setMaximumWidthText("00");
        dayPicker.setMaximumWidthText("00");

        int currentYear = calendar.get(Calendar.YEAR);

        List<String> yearData = new ArrayList<>();
        for (int year = minYear; year <= maxYear; year++) {
            yearData.add(year + getContext().getString(R.string.yb_year));
        }

        yearPicker.setData(yearData);
        yearPicker.setSelectedItemPosition(currentYear - minYear);

        updateMonths();
        updateDays();
    }


    private void findViews() {
        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);
        yearPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_year);
        monthPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_month);
        dayPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_day);
    }

    /**
     * The day list spans the month's actual first and last day, narrowed to minDay in the range's
     * first month and to maxDay in its last, and the chosen day is moved inside. With a minimum of
     * March 15, choosing that March lists days 15 to 31, and a current day of 3 becomes 15 at
     * position 0.
     */
    private void updateDays() {
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int minDay = this.calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        int maxDay = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (currentYear == this.minYear && currentMonth == this.minMonth) {
            minDay = this.minDay;

            if (currentDay < minDay) {
                this.calendar.set(Calendar.DAY_OF_MONTH, minDay);
                currentDay = minDay;
            }
        }

        if (currentYear == this.maxYear && currentMonth == this.maxMonth) {
            maxDay = this.maxDay;

            if (currentDay > maxDay) {
                this.calendar.set(Calendar.DAY_OF_MONTH, maxDay);
                currentDay = maxDay;
            }
        }

        List<String> dayData = new ArrayList<>();
        for (int day = minDay; day <= maxDay; day++) {
            dayData.add(StringUtils.leftPad(String.valueOf(day), 2, " ")
                    + getContext().getString(R.string.yb_day));
        }

        this.dayPicker.setData(dayData);

        if (currentYear == this.minYear) {
            this.monthPicker.setSelectedItemPosition(currentMonth - this.minMonth);
        } else {
            this.monthPicker.setSelectedItemPosition(currentMonth);
        }

        this.dayPicker.setSelectedItemPosition(currentDay - minDay);
    }

    /**
     * Labels are one-based while the calendar is zero-based. With a range starting in March
     * (minMonth 2), the start year lists 3 to 12, a current February is moved to March, and March
     * lands at position 0; in the end year the list stops at maxMonth + 1.
     */
    private void updateMonths() {
        int currentYear = this.calendar.get(Calendar.YEAR);
        int currentMonth = this.calendar.get(Calendar.MONTH);

        int minMonth = 1;
        int maxMonth = 12;

        List<String> monthData = new ArrayList<>();
        if (currentYear == this.minYear) {
            minMonth = this.minMonth + 1;

            if (currentMonth < minMonth - 1) {
                setMonth(this.minMonth);
                currentMonth = this.minMonth;
            }
        }

        if (currentYear == this.maxYear) {
            maxMonth = this.maxMonth + 1;

            if (currentMonth > maxMonth - 1) {
                setMonth(this.maxMonth);
                currentMonth = this.maxMonth;
            }
        }

        for (int month = minMonth; month <= maxMonth; month++) {
            monthData.add(StringUtils.leftPad(String.valueOf(month), 2, " ")
                    + getContext().getString(R.string.yb_month));
        }

        this.monthPicker.setData(monthData);
        this.monthPicker.setSelectedItemPosition(currentMonth - minMonth);
    }

    /**
     * Setting only the month can overflow the day: moving January 31 to February makes the
     * calendar read March 3. The month check detects that roll, sets February again on top of the
     * rolled date and clamps the day to February's last day, giving February 28.
     */
    private void setMonth(int month) {
        calendar.set(Calendar.MONTH, month);

        if (calendar.get(Calendar.MONTH) != month) {
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * 今天至6个月之后
     */
    public static void showUntilSixMonths(Context context, String defaultDate, OnDateSelectedListener listener) {
        // The range runs from today's millisecond value to six months after the time held by a
        // fresh calendar, and defaultDate is parsed as a day with today's value passed as the
        // second argument.
        long todayTimeMillis = DateUtils.getTodayMillis();
        Calendar c = DateUtils.getCalendar();
        c.add(Calendar.MONTH, 6);
        long sixMonthsLater = c.getTimeInMillis();
        showDialog(context, todayTimeMillis, sixMonthsLater, DateUtils.parseDay(defaultDate, todayTimeMillis), listener);
    }

    /**
     * 今天之前至1900-1-1
     */
    public static void showUntilToday(Context context, String defaultDate, OnDateSelectedListener listener) {
        // The range starts at 1900-01-01 and ends today, with the same default parsing as above.
        long _1900Millis = DateUtils.parseDay("1900-01-01", 0L);
        long todayTimeMillis = DateUtils.getTodayMillis();
        showDialog(context, _1900Millis, todayTimeMillis, DateUtils.parseDay(defaultDate, todayTimeMillis), listener);
    }

    private static void showDialog(Context context, long startTimeMillis,
                            long endTimeMillis, long defaultTimeMillis, OnDateSelectedListener listener) {
        WheelDatePickerDialog dialog = new WheelDatePickerDialog(context,
                startTimeMillis, endTimeMillis, defaultTimeMillis);
        dialog.setOnDateSelectedListener(listener);
        dialog.show();
    }

    private void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    /**
     * A wheel position is an offset from that wheel's first entry, so it is added to the lower
     * bound that applies: minYear for years, minMonth only in the start year, and minDay only in
     * the start month. Changing a higher wheel rebuilds the lower ones so their lists and the
     * calendar stay in range.
     */
    @Override
    public void onItemSelected(WheelPicker picker, int position) {
        int id = picker.getId();

        if (id == R.id.wheel_date_picker_year) {
            calendar.set(Calendar.YEAR, minYear + position);
            updateMonths();
            updateDays();
        } else if (id == R.id.wheel_date_picker_month) {
            if (calendar.get(Calendar.YEAR) == minYear) {
                setMonth(minMonth + position);
            } else {
                setMonth(position);
            }

            updateDays();
        } else if (id == R.id.wheel_date_picker_day) {
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);

            if (currentYear == minYear && currentMonth == minMonth) {
                minDay = this.minDay;
            }

            calendar.set(Calendar.DAY_OF_MONTH, minDay + position);
        }
    }

    /**
     * Any dismissal, including back key and programmatic calls, is treated as a negative press, so
     * no date is reported.
     */
    @Override
    public void dismiss() {
        onClick(negativeButton);
    }

    /**
     * Installs a fresh listener on the base class before each dismissal, so it knows which view
     * triggered the close; it reports the calendar only for the positive button, then forwards to
     * the listener given through setOnDismissListener.
     */
    @Override
    public void onClick(final View view) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (view == positiveButton && dateSelectedListener != null) {
                    // 确定按钮
                    dateSelectedListener.onDateSelected(calendar.getTimeInMillis());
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

        setContentView(R.layout.view_wheel_date_picker);
        // Touching outside does nothing; the buttons and the back key remain the ways to close.
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // Listeners are attached last, so the initial positions chosen while building the wheels
        // are set before onItemSelected is registered.
        findViews();
        initPickers();
        bindListeners();
    }

    /**
     * Stores the caller's listener instead of installing it, because onClick replaces the base
     * listener on every close and calls this one from inside it.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long timeMillis);
    }
}
