/*
 * Shows a seven-day table of three periods per day and saves the doctor's chosen schedule.
 * initData attaches a ScheduleAdapter and loads the current schedule map with DoctorInfoTask2; its
 * success callback sets dataLoaded and hands the map to the adapter. Each day is stored in the
 * adapter's selections map as a decimal string whose low three bits mark morning, afternoon and
 * night. Tapping a period flips its bit and redraws the rows. The save button sends the selections
 * only after the load has succeeded, then closes the screen when the server accepts them.
 */
package com.zenvator.doctor.ui.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.StringUtils;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.DepartTimeUpdateRequest;
import com.zenvator.doctor.api.DoctorInfoTask2;
import com.zenvator.doctor.gyt.R;

import java.util.HashMap;
import java.util.Map;

public class DepartTimeSettingActivity extends BaseActivity {
    private ListView listView;
    private TextView saveView;

    /**
     * Set only in the load callback's onSuccess. Until then selections still hold the
     * constructor's all-"0" defaults, so the save handler blocks sending them.
     */
    private boolean dataLoaded;   // 加载完成
    private ScheduleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_scheduling, true);
        saveView = findViewById(R.id.tvRight);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_save);

        listView = findViewById(R.id.list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_depart_time, listView, false);
        // The header is not selectable. The ListView wraps the adapter and passes it positions
        // 0–6, so the header does not shift the WEEK_KEYS indexing in getView.
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void initEvents() {
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataLoaded) {   // 若未加载完，提示
                    showShortToast(R.string.save_failed);
                    return;
                }
                DepartTimeUpdateRequest request = new DepartTimeUpdateRequest(v.getContext());
                // Passes the adapter's live selections map, built from every toggle made since the
                // schedule loaded.
                request.updateDepartTime(adapter.getSelections());
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String errorCode, String message, int errorType) {
                        showShortToastText(message);
                    }

                    @Override
                    public void onSuccess(String errorCode, String message, Void result) {
                        showShortToastText(message);
                        finish();
                    }
                });
                request.executeWithProgress(true);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new ScheduleAdapter(this);
        listView.setAdapter(adapter);

        DoctorInfoTask2 task = new DoctorInfoTask2(this);
        task.setUid(getUserManager().getUserValue("userId"));
        task.setCallback(new ApiRequest.RequestCallback2<Map<String, String>>() {
            @Override
            public void onFailure(String errorCode, String message, int errorType) {
                showShortToastText(message);
            }

            @Override
            public void onSuccess(String errorCode, String message, Map<String, String> scheduleMap) {
                dataLoaded = true;
                adapter.setSchedules(scheduleMap);
            }
        });
        task.executeWithProgress(true);

        showGuide(DeviceUtils.getArrayItem(this, R.array.guide_key, 0), R.drawable.guid_time);
    }

    /**
     * The ArrayAdapter's own list is never filled. The row count is fixed by getCount, and the row
     * data lives in selections under the WEEK_KEYS day keys.
     */
    private static class ScheduleAdapter extends ArrayAdapter<String> {
        private static final String[] WEEK_KEYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

        private LayoutInflater inflater;
        private String[] weekTitles;
        private Map<String, String> selections = new HashMap<>();

        public Map<String, String> getSelections() {
            return selections;
        }

        /**
         * clear() only empties the unused backing list. A null or empty map resets every day to
         * "0". Otherwise each entry is copied over, so days missing from the map keep their
         * previous value and keys outside WEEK_KEYS are stored but never shown.
         */
        public void setSchedules(Map<String, String> scheduleMap) {
            this.clear();
            if (scheduleMap == null || scheduleMap.isEmpty()) {
                for (String weekKey : WEEK_KEYS) {
                    selections.put(weekKey, "0");
                }
            } else {
                for (String weekKey : scheduleMap.keySet()) {
                    selections.put(weekKey, scheduleMap.get(weekKey));
                }
            }

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Fixed at seven to match WEEK_KEYS, so the yb_week_title array needs at least seven
            // entries or getView fails.
            return 7;
        }

        private ScheduleAdapter(Context context) {
            super(context, R.layout.item_doctor_schedule);
            inflater = LayoutInflater.from(context);
            weekTitles = context.getResources().getStringArray(R.array.yb_week_title);
            // Starts every day at "0" so rows can render before the schedule arrives.
            for (String weekKey : WEEK_KEYS) {
                selections.put(weekKey, "0");
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WeekViewHolder holder;
            if (convertView == null) {
                holder = new WeekViewHolder();
                convertView = inflater.inflate(R.layout.item_doctor_schedule, parent, false);
                holder.weekView = convertView.findViewById(R.id.tv_week);
                holder.periodViews = new CheckedTextView[3];
                holder.periodViews[0] = convertView.findViewById(R.id.tv_morning);
                holder.periodViews[1] = convertView.findViewById(R.id.tv_afternoon);
                holder.periodViews[2] = convertView.findViewById(R.id.tv_night);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (WeekViewHolder) convertView.getTag();
            }

            holder.weekView.setText(weekTitles[position]);
            // Turns the day's value into three check states, for example "6": the bits give "110",
            // reversing puts bit 0 first as "011", so morning is unchecked and afternoon and night
            // are checked. A missing or unparsable value counts as 0, and only the first three
            // characters are read.
            int periodInt = DeviceUtils.parseInt(selections.get(WEEK_KEYS[position]), 0);
            // The raw value is captured for the click listeners. Every toggle calls
            // notifyDataSetChanged, which rebinds the row, so the next click sees the updated
            // value.
            final String value = selections.get(WEEK_KEYS[position]);
            // 转2进制
            String binaryString = Integer.toBinaryString(periodInt);
            // 反转
            binaryString = new StringBuilder(binaryString).reverse().toString();
            // 补齐
            binaryString = StringUtils.pad(binaryString, 3, "0");
            char[] periods = binaryString.toCharArray();
            for (int i = 0; i < 3; i++) {
                holder.periodViews[i].setChecked(periods[i] == '1');
                final int period = i;
                holder.periodViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int intValue = DeviceUtils.parseInt(value, 0);
                        // 解除开关
                        if (((CheckedTextView)v).isChecked()) {
                            // A checked period has its bit set, so XOR clears it: value 6,
                            // afternoon (period 1) → 2 ^ 6 = 4. An unchecked period uses OR to set
                            // it: morning on 4 → 1 | 4 = 5.
                            intValue = (1 << period) ^ intValue;
                        } else {
                            intValue = (1 << period) | intValue;
                        }
                        selections.put(WEEK_KEYS[position], String.valueOf(intValue));
                        // Redraws all rows so check marks and captured values match the updated
                        // map.
                        ScheduleAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's views in the convertView tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class WeekViewHolder{
            TextView weekView;
            CheckedTextView[] periodViews;
        }
    }
}
