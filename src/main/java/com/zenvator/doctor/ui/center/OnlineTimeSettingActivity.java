/*
 * Edits a doctor's weekly consultation schedule of seven days with three slots each. initData
 * checks the network, then OnlineChatListTask loads the schedule as a JSON string into
 * scheduleData. That object is the one shared state: the adapter renders it, updateTimeSlot edits
 * it and saveSchedule uploads it through DoctorOnlineUpdateRequest. Tapping a slot opens
 * OnlineTimeDuringSettingActivity for a result, and onActivityResult writes the returned times
 * into scheduleData and redraws the list. Reset empties every slot, and either kind of edit sets
 * modified, which makes back ask whether to save before leaving.
 */
package com.zenvator.doctor.ui.center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.NetworkUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.api.DoctorOnlineUpdateRequest;
import com.zenvator.doctor.api.OnlineChatListTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTimeSettingActivity extends BaseActivity {
    private ListView listView;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Read as weekendInfo, then day keys "1" to "7", then slot keys "1" to "3", each slot holding
     * beginTime and endTime strings. It stays null until the load succeeds and parses.
     */
    private JSONObject scheduleData;
    private TextView saveButton;
    private Button resetButton;
    /**
     * Set by reset and by returned edits and never cleared here. Only onBackPressed reads it.
     */
    private boolean modified;

    /**
     * Sends the whole schedule JSON, not just the changed slots. The screen closes only on
     * success, so after a failure the user stays on the screen with the edits intact.
     */
    private void saveSchedule() {
        if (scheduleData == null) {
            showShortToast(R.string.save_failed);
            return;
        }
        DoctorOnlineUpdateRequest apiRequest = new DoctorOnlineUpdateRequest(this);
        apiRequest.setOnlineInfo(scheduleData.toString());
        apiRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onSuccess(String resultCode, String message, Void data) {
                showShortToastText(message);
                finish();
            }

            @Override
            public void onFailure(String resultCode, String message, int errorType) {
                showShortToastText(message);
            }
        });
        apiRequest.executeWithProgress(true);
    }

    /**
     * Writes one slot in place inside scheduleData. A missing slot object is created, but a
     * missing weekendInfo or day makes the call do nothing and show no message.
     */
    private void updateTimeSlot(String week, String timeType, String beginTime, String endTime) {
        JSONObject weekendInfo = JsonUtils.optObject(scheduleData, "weekendInfo");
        if (weekendInfo != null) {
            JSONObject dayInfo = JsonUtils.optObject(weekendInfo, week);
            if (dayInfo != null) {
                JSONObject slotInfo = JsonUtils.optObject(dayInfo, timeType);
                try {
                    // A day stored without this slot gets it added.
                    if (slotInfo == null) {
                        slotInfo = new JSONObject();
                        dayInfo.put(timeType, slotInfo);
                    }
                    slotInfo.put("beginTime", beginTime);
                    slotInfo.put("endTime", endTime);
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Without a connection the screen closes at once, before the adapter is created.
        if (!NetworkUtils.isConnected(this)) {
            showShortToast(R.string.yb_net_connect_failure_toast);
            finish();
            return;
        }
        scheduleAdapter = new ScheduleAdapter(this);
        listView.setAdapter(scheduleAdapter);
        OnlineChatListTask task = new OnlineChatListTask(this);
        task.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onSuccess(String resultCode, String message, String data) {
                try {
                    // A body that is not valid JSON is only logged. scheduleData then stays null,
                    // so rows get no slot data and save reports failure.
                    scheduleData = new JSONObject(data);
                    scheduleAdapter.setSchedule(scheduleData);
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onFailure(String resultCode, String message, int errorType) {
                showShortToastText(message);
            }
        });
        task.executeWithProgress(true);
        showGuide(DeviceUtils.getArrayItem(this, R.array.guide_key, 7), R.drawable.guid_consult_calendar);
    }

    @Override
    protected void initEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSchedule();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does nothing until the schedule has loaded.
                if (scheduleData == null) return;
                // Covers 7 days times 3 slots, 21 calls in all, with empty strings that the
                // adapter shows as unchecked.
                for (int w = 1; w <= 7; w++) {
                    for (int d = 1; d <= 3; d++) {
                        updateTimeSlot(String.valueOf(w), String.valueOf(d), "", "");
                    }
                }
                // Rebinding is needed because each row's click handler captured the times as they
                // were at the last bind.
                scheduleAdapter.setSchedule(scheduleData);
                modified = true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both confirm and clear in the picker return RESULT_OK, so an empty pair here means the
        // slot was cleared.
        if (resultCode == RESULT_OK && scheduleData != null) {
            // The picker returns its launching intent, so week and timeOfDay are the values this
            // screen passed when the slot was tapped.
            String week = data.getStringExtra("week");
            String timeOfDay = data.getStringExtra("timeOfDay");
            String beginTime = data.getStringExtra("beginTime");
            String endTime = data.getStringExtra("endTime");
            updateTimeSlot(week, timeOfDay, beginTime, endTime);
            scheduleAdapter.setSchedule(scheduleData);
            modified = true;
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back opens a dialog. The positive button saves, and the screen
        // closes only if the upload succeeds, while the negative button discards the edits and
        // closes.
        if (modified) {
            MessageDialog.showDialogCancelable(this, getString(R.string.yb_tips),
                    getString(R.string.consult_calendar_save_dialog_content),
                    getString(R.string.yb_cancel), getString(R.string.yb_ok), true,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            saveSchedule();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_consulting, true);
        saveButton = findViewById(R.id.tvRight);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.yb_save);
        listView = findViewById(R.id.list);
        // ListView 头部布局
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_online_time_setting, listView, false);
        // Passing false makes the header unselectable. getView still receives adapter positions 0
        // to 6 beneath it.
        listView.addHeaderView(headerView, null, false);
        resetButton = findViewById(R.id.btn_reset);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_time_setting;
    }

    /**
     * Always reports seven rows, one per day, and ignores ArrayAdapter's own item list. Rows read
     * straight from the JSON given to setSchedule.
     */
    private class ScheduleAdapter extends ArrayAdapter<Object> {
        private String[] weekTitles;
        private LayoutInflater inflater;
        private JSONObject schedule;

        private ScheduleAdapter(Context context) {
            super(context, R.layout.item_consult_calendar_setting);
            inflater = LayoutInflater.from(context);
            weekTitles = context.getResources().getStringArray(R.array.yb_week_title);
        }

        @Override
        public int getCount() {
            return 7;
        }

        public void setSchedule(JSONObject schedule) {
            this.schedule = schedule;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new DayViewHolder();
                convertView = inflater.inflate(R.layout.item_consult_calendar_setting, parent, false);
                viewHolder.weekView = convertView.findViewById(R.id.tv_week);
                viewHolder.slotViews = new CheckedTextView[3];
                viewHolder.slotViews[0] = convertView.findViewById(R.id.tv_morning);
                viewHolder.slotViews[1] = convertView.findViewById(R.id.tv_afternoon);
                viewHolder.slotViews[2] = convertView.findViewById(R.id.tv_night);
                convertView.setTag(viewHolder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                viewHolder = (DayViewHolder) convertView.getTag();
            }
            // weekTitles needs at least seven entries, because position runs from 0 to 6.
            viewHolder.weekView.setText(getContext().getString(R.string.yb_week_param, weekTitles[position]));
            if (schedule != null) {
                JSONObject weekendInfo = JsonUtils.optObject(schedule, "weekendInfo");
                if (weekendInfo != null) {
                    // Position 0 maps to day key "1", and slot index 0 maps to slot key "1". These
                    // slot keys are the timeOfDay codes the picker uses for its hour ranges: for
                    // example, the third slot of the second row is day "2", slot "3", which the
                    // picker limits to hours 17 to 23.
                    final String week = String.valueOf(position + 1);
                    JSONObject dayInfo = JsonUtils.optObject(weekendInfo, week);
                    if (dayInfo != null) {
                        for (int slot = 0; slot < 3; slot++) {
                            final String timeType = String.valueOf(slot + 1);
                            JSONObject slotInfo = JsonUtils.optObject(dayInfo, timeType);
                            final String beginTime = JsonUtils.optString(slotInfo, "beginTime");
                            final String endTime = JsonUtils.optString(slotInfo, "endTime");
                            // A slot counts as set only when both times are non-empty. It then
                            // shows "beginTime-endTime", such as "8:00-11:59"; otherwise it is
                            // blank and unchecked.
                            boolean checked = !TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime);
                            viewHolder.slotViews[slot].setText(checked ? beginTime + "-" + endTime : "");
                            viewHolder.slotViews[slot].setChecked(checked);
                            // The listener is replaced on every bind, so a recycled row opens the
                            // picker for its current day and values.
                            viewHolder.slotViews[slot].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), OnlineTimeDuringSettingActivity.class);
                                    intent.putExtra("week", week);
                                    intent.putExtra("timeOfDay", timeType);
                                    intent.putExtra("beginTime", beginTime);
                                    intent.putExtra("endTime", endTime);
                                    // startActivityForResult resolves to the enclosing activity,
                                    // because this adapter is an inner class and ArrayAdapter has
                                    // no such method. The result therefore arrives in
                                    // onActivityResult above.
                                    startActivityForResult(intent, 0);
                                }
                            });
                        }
                    }
                }
            }

            return convertView;
        }

        private class DayViewHolder {
            TextView weekView;
            CheckedTextView[] slotViews;
        }
    }
}
