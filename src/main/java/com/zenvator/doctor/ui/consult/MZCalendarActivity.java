/*
 * Shows the outpatient schedule as a scrolling list of days, one row per day from the start date
 * up to six months later, under a header row that names the month. Each day has morning, noon and
 * afternoon slots. Their checked state and person counts come from a JSON object that loadData
 * fetches, keyed by formatted day. The scroll listener keeps the header month and a back-to-top
 * button in step with the first visible row. Tapping a slot either returns the day and slot to the
 * caller or, when the "canClick" extra is false, opens the booking history for them.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.JsonUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.DoctorCalendarTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.center.MyBookHistoryActivity;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * 门诊排班
 *
 */
public class MZCalendarActivity extends BaseActivity {

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so index 0 holds January's name.
     */
    private static final String[] MONTH_NAMES = {
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"
    };

    private Button backToTopButton;
    private ListView calendarList;
    private TextView monthTitleView;

    private CalendarAdapter calendarAdapter;

    /**
     * Last first-visible position seen by onScroll; scroll callbacks are ignored while it stays
     * the same.
     */
    private int firstVisibleItem;

    /**
     * Month index currently shown in the title, kept so the text is not reset on every scroll.
     */
    private int shownMonth;

    private void loadData() {
        ApiRequest<JSONObject> request = new DoctorCalendarTask(this);
        request.setCallback(new ApiRequest.RequestCallback2<JSONObject>() {
            @Override
            public void onFailure(String code, String msg, int failureType) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, JSONObject data) {
                // Replacing the table redraws all rows with the new slot counts.
                calendarAdapter.setDateTable(data);
            }
        });

        request.executeWithProgress(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mz_calendar;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // canClick decides whether tapping a slot returns a result or opens the booking history.
        // timeMillis picks the initially selected day and the month title, and defaults to now.
        boolean canClick = intent.getBooleanExtra("canClick", false);
        long timeMillis = intent.getLongExtra("timeMillis", System.currentTimeMillis());

        calendarAdapter = new CalendarAdapter(this, canClick);
        calendarList.setAdapter(calendarAdapter);
        // 选中当前日期
        for (int i = 0; i < calendarAdapter.getCount(); i++) {
            if (DateUtils.isSameDay(timeMillis, calendarAdapter.getItem(i))) {
                calendarList.setSelection(i + calendarList.getHeaderViewsCount());
            }
        }

        Calendar calendar = DateUtils.getCalendar();
        calendar.setTimeInMillis(timeMillis);
        shownMonth = calendar.get(Calendar.MONTH);
        // The title shows the month of timeMillis, not the month of the first row.
        monthTitleView.setText(MONTH_NAMES[shownMonth] + getString(R.string.yb_month));

        loadData();
    }

    @Override
    protected void initEvents() {

        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the header row, so this scrolls all the way back to the month
                // title.
                calendarList.setSelection(0);
            }
        });

        calendarList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Acts only when the first visible position changes; callbacks while scrolling
                // within the same row do nothing.
                if (MZCalendarActivity.this.firstVisibleItem != firstVisibleItem) {
                    // 显示或隐藏按钮
                    MZCalendarActivity.this.firstVisibleItem = firstVisibleItem;
                    // The button appears once the header at position 0 has scrolled off the top.
                    backToTopButton.setVisibility(firstVisibleItem < 1 ? View.GONE : View.VISIBLE);
                    // 显示年月
                    Calendar calendar = DateUtils.getCalendar();
                    // the list's first row is the month title
                    calendar.setTimeInMillis(calendarAdapter.getItem(Math.max(0, firstVisibleItem - calendarList.getHeaderViewsCount())));
                    // The day row is the first visible position minus the header count, clamped to
                    // 0 while the header is visible. With one header, position 5 maps to day row 4
                    // and position 0 maps to day row 0.
                    int newMonth = calendar.get(Calendar.MONTH);
                    if (shownMonth != newMonth) {
                        shownMonth = newMonth;
                        monthTitleView.setText(MONTH_NAMES[newMonth] + "月");
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title, true);
        } else {
            setTitleRes(R.string.book_calendar, true);
        }
        backToTopButton = (Button) findViewById(R.id.btn_Top);
        calendarList = (ListView) findViewById(R.id.lvCalendar);

        // The header is inflated against the list but not attached. It is then added as a
        // non-selectable header before initData sets the adapter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_mz_calendar, calendarList, false);
        monthTitleView = (TextView) headerView.findViewById(R.id.tv_title_month);
        calendarList.addHeaderView(headerView, null, false);
    }

    private class CalendarAdapter extends ArrayAdapter<Long> {

        /**
         * Hour of day taken at construction and used only to disable today's past slots; it is not
         * refreshed while the screen stays open.
         */
        private int currentHour;
        private boolean clickable;
        private LayoutInflater inflater;

        private JSONObject dateTable;

        /**
         * Fills one timestamp per day. Starting from the instant given by DateUtils.getCalendar(),
         * it adds a day at a time while still strictly before the instant six months later. For a
         * start of 10 March this yields 10 March through 9 September, which is 184 rows.
         */
        private CalendarAdapter(Context context, boolean clickable) {
            super(context, R.layout.item_mz_calendar);

            inflater = LayoutInflater.from(context);
            this.clickable = clickable;

            // 当前时间日期、时间
            Calendar calendar = DateUtils.getCalendar();
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);

            // 当前月之后6个月，从当天开始
            calendar.add(Calendar.MONTH, 6);
            Calendar firstCalendar = DateUtils.getCalendar();
            while (firstCalendar.before(calendar)) {
                add(firstCalendar.getTimeInMillis());
                firstCalendar.add(Calendar.DATE, 1);
            }
        }

        /**
         * Stores the schedule table fetched by loadData; its keys are formatDay strings.
         */
        private void setDateTable(JSONObject dateTable) {
            this.dateTable = dateTable;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View view;
            CalendarViewHolder holder;
            if (convertView == null) {
                holder = new CalendarViewHolder();
                view = inflater.inflate(R.layout.item_mz_calendar, parent, false);
                holder.dateView = (TextView) view.findViewById(R.id.tvDate);

                holder.slotViews = new CheckedTextView[3];
                holder.slotViews[0] = (CheckedTextView) view.findViewById(R.id.tvMorning);
                holder.slotViews[1] = (CheckedTextView) view.findViewById(R.id.tvNoon);
                holder.slotViews[2] = (CheckedTextView) view.findViewById(R.id.tvAfternoon);

                holder.monthLabel = (TextView) view.findViewById(R.id.tvStartMonth);
                holder.weekLabel = (TextView) view.findViewById(R.id.tvStartWeek);
                view.setTag(holder);
                AutoLayoutUtils.layoutView(view);
            } else {
                view = convertView;
                holder = (CalendarViewHolder) view.getTag();
            }

            final long time = getItem(position);
            String dateStr = DateUtils.formatDay(time);
            // The value for this day is a comma list of person counts for morning, noon and
            // afternoon. An empty string means no schedule and leaves timeSplits null.
            String timesStr = JsonUtils.getStringValue(dateTable, dateStr);
            String[] timeSplits = null;
            if (!"".equals(timesStr)) {
                timeSplits = timesStr.split(",");
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clicked date and timeLimit...
                    String timeLimit;
                    // The slot's view id maps to timeLimit "1", "2" or "3" for morning, noon and
                    // afternoon.
                    switch (view.getId()) {
                        case R.id.tvMorning:
                            timeLimit = "1";
                            break;
                        case R.id.tvNoon:
                            timeLimit = "2";
                            break;
                        case R.id.tvAfternoon:
                            timeLimit = "3";
                            break;
                        default:
                            timeLimit = "";
                            break;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("timeMillis", time);
                    intent.putExtra("timeLimit", timeLimit);

                    // In pick mode the day and slot go back to the caller; otherwise the same
                    // extras open the booking history screen.
                    if (clickable) {
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        intent.setClass(CalendarAdapter.this.getContext(), MyBookHistoryActivity.class);
                        startActivity(intent);
                    }
                }
            };

            // Every slot is reset first because rows are recycled. A slot is labelled and checked
            // only when its count is not "0", so "2,0,5" checks morning and afternoon and leaves
            // noon blank. The loop reads three entries, so each value needs at least three parts.
            for (int i = 0; i < 3; i++) {
                holder.slotViews[i].setChecked(false);
                holder.slotViews[i].setEnabled(true);
                holder.slotViews[i].setOnClickListener(clickListener);
                holder.slotViews[i].setText("");
                if (timeSplits != null && !"0".equals(timeSplits[i])) {
                    String timeStr = getContext().getString(R.string.yb_param_person, timeSplits[i]);
                    holder.slotViews[i].setText(timeStr);
                    holder.slotViews[i].setChecked(true);
                }
            }

            // Colours are reset for recycled rows before the first row may override them.
            holder.dateView.setTextColor(getContext().getResources().getColor(R.color.yb_black));
            holder.dateView.setBackgroundResource(R.color.yb_white);

            // Only the first row, today, is highlighted, and only in pick mode. Slots that have
            // already passed are disabled so they receive no clicks.
            if (clickable && position == 0) {
                holder.dateView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                holder.dateView.setBackgroundResource(R.color.yb_gray_disable);
                // 当天已过的时段不可点
                if (currentHour >= 8) {
                    holder.slotViews[0].setEnabled(false);
                    if (currentHour >= 12) {
                        holder.slotViews[1].setEnabled(false);
                        if (currentHour >= 17) {
                            holder.slotViews[2].setEnabled(false);
                        }
                    }
                }
            }

            // 显示日期和星期
            holder.dateView.setText(DateUtils.formatDayAndWeek(time));

            Calendar calendar = DateUtils.getCalendar();
            calendar.setTimeInMillis(time);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // The first day of a month shows the year-month label in place of the week label.
            if (dayOfMonth == 1) {
                holder.monthLabel.setText(DateUtils.formatChineseYearMonth(time));
                // 显示位于day1的月份标题
                holder.monthLabel.setVisibility(View.VISIBLE);
                holder.weekLabel.setVisibility(View.GONE);
            } else {
                holder.monthLabel.setVisibility(View.GONE);
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                // 周一显示周标题，第一个位置不显示
                boolean weekTitle = weekDay == Calendar.MONDAY && position != 0;
                holder.weekLabel.setVisibility(weekTitle ? View.VISIBLE : View.GONE);
            }

            return view;
        }

        private class CalendarViewHolder {
            TextView dateView;
            CheckedTextView[] slotViews;
            TextView monthLabel;
            TextView weekLabel;
        }

    }
}
