/*
 * Screen for editing the weekly consultation schedule. The schedule is loaded as one JSON object
 * and held in calendarJson, which CalendarAdapter displays. Tapping a slot opens
 * ConsultCalendarTimeSettingActivity with request code 100; its result, or the clear button,
 * changes calendarJson in place and then redisplays it through adapter.setData. Save sends the
 * whole object in a CalendarSaveRequest and closes on success. The object is expected to hold
 * weekendInfo, keyed by weekday "1" to "7", and under each day a slot key "1" to "3" with
 * beginTime and endTime.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.center.CalendarRequest;
import com.zenvator.doctor.api.center.CalendarSaveRequest;
import com.zenvator.doctor.helper.FeatureSwitch;
import com.zenvator.doctor.ui.adapter.CalendarAdapter;
import com.zenvator.core.ApiCallbacks;
import com.zenvator.widget.DialogUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NetworkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊排班设置页面
 */
public class ConsultCalendarSettingActivity extends YibaoActivity implements View.OnClickListener {
    private TextView saveText;
    private Button clearButton;
    private ListView listView;
    private CalendarAdapter adapter;

    /**
     * Stays null until a load succeeds and parses. While it is null, save shows a toast and both
     * clearing and activity results do nothing.
     */
    private JSONObject calendarJson;
    /**
     * A returned time edit or clearing the times sets this. Back press then asks before leaving.
     */
    boolean dataChanged = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consult_calendar_setting;
    }

    @Override
    protected void initView() {
        initTitle(R.string.center_tv_consulting, true);
        saveText = (TextView) findViewById(R.id.tvRight);
        listView = (ListView) findViewById(R.id.lv_main);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_consult_calendar_setting, listView, false);
        // The header is added with null data and marked not selectable, so taps on it are not
        // handled as list items.
        listView.addHeaderView(headerView, null, false);
        clearButton = (Button) findViewById(R.id.btn_clear);
    }

    @Override
    protected void initData() {
        saveText.setVisibility(View.VISIBLE);
        saveText.setText(R.string.yb_save);
        // The clicked item's map supplies week, timeOfDay, beginTime and endTime. onActivityResult
        // later reads the same week and timeOfDay keys to find the slot to update.
        adapter = new CalendarAdapter(this, new CalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Map<String, String> dataMap) {
                Intent intent = new Intent(ConsultCalendarSettingActivity.this, ConsultCalendarTimeSettingActivity.class);
                intent.putExtra("week", dataMap.get("week"));
                intent.putExtra("timeOfDay", dataMap.get("timeOfDay"));
                intent.putExtra("beginTime", dataMap.get("beginTime"));
                intent.putExtra("endTime", dataMap.get("endTime"));
                startActivityForResult(intent, 100);
            }
        });
        listView.setAdapter(adapter);
        // With no network the screen closes before any request is made, so calendarJson is never
        // filled.
        if (!NetworkUtils.isConnected(this)) {
            showToastById(R.string.yb_net_connect_failure_toast);
            finish();
            return;
        }
        loadCalendar();
        showGuide(R.id.root, getResources().getStringArray(R.array.guide_key)[9],
                new int[]{R.drawable.guid_consult_calendar});
    }

    /**
     * 加载问诊排班数据
     */
    private void loadCalendar() {
        CalendarRequest request = new CalendarRequest(this);
        request.setCallback(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String flag, String msg, String data) {
                try {
                    // The raw response string is parsed once, and the same object is then edited
                    // in place for the rest of the screen's life.
                    calendarJson = new JSONObject(data);
                    adapter.setData(calendarJson);
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(String flag, String msg, int errCode) {
                // Only codes 2001 (show the server message) and 2007 (FeatureSwitch.handle) react.
                // Any other failure leaves the list empty without a message.
                switch (errCode) {
                    case 2001:
                        showToast(msg);
                        break;
                    case 2007:
                        FeatureSwitch.handle(ConsultCalendarSettingActivity.this, true);
                        break;
                }
            }
        });
        request.execute(true);
    }

    @Override
    protected void initListener() {
        saveText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                saveCalendar();
                break;
            case R.id.btn_clear:
                clearTimes();
                break;
        }
    }

    /**
     * 保存问诊排班设置
     */
    private void saveCalendar() {
        if (calendarJson == null) {
            showToastById(R.string.doctor_schedule_intenet_out);
            return;
        }
        CalendarSaveRequest request = new CalendarSaveRequest(this);
        // The whole schedule object is sent, including any slots blanked by clearing.
        request.setCalendar(calendarJson);
        request.setCallback(new ApiCallbacks.ResultCallback<Void>() {
            @Override
            public void onSuccess(String flag, String msg, Void data) {
                showToast(msg);
                finish();
            }

            @Override
            public void onFailure(String flag, String msg, int errCode) {
                showToast(msg);
            }
        });
        request.execute(true);
    }

    @Override
    public void onBackPressed() {
        // Leaving directly is allowed only while no edit has been made. Otherwise the user either
        // saves (the screen closes only if the save succeeds) or discards and finishes.
        if (dataChanged) {
            DialogUtils.showConfirm(this, getString(R.string.yb_tips),
                    getString(R.string.consult_calendar_save_dialog_content),
                    getString(R.string.yb_cancel), getString(R.string.yb_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    saveCalendar();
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

    /**
     * 清空所有时间段
     */
    private void clearTimes() {
        if (calendarJson != null) {
            // Covers every day 1 to 7 and slot 1 to 3. Days or slots missing from the object are
            // skipped, never created, so clearing only blanks times that already exist.
            for (int week = 1; week <= 7; week++) {
                for (int times = 1; times <= 3; times++) {
                    JSONObject weekendJson = JsonUtils.getJSONObject(calendarJson, "weekendInfo");
                    if (weekendJson != null) {
                        JSONObject timeJosn = JsonUtils.getJSONObject(weekendJson, week + "");
                        if (timeJosn != null) {
                            JSONObject beginTimeJson = JsonUtils.getJSONObject(timeJosn, times + "");
                            if (beginTimeJson == null) {
                                continue;
                            }
                            try {
                                beginTimeJson.put("beginTime", "");
                                beginTimeJson.put("endTime", "");
                            } catch (JSONException e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    }
                }
            }
            // The list is redrawn and the change flag set only when a schedule is loaded; with
            // nothing loaded, clear has no effect at all.
            adapter.setData(calendarJson);
            dataChanged = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK applies an edit; cancelling the time screen changes
        // nothing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && calendarJson != null) {
                JSONObject weekendJson = JsonUtils.getJSONObject(calendarJson, "weekendInfo");
                if (weekendJson != null) {
                    // The week and timeOfDay extras are used as keys. If weekendInfo or that day
                    // is absent, nothing is written, yet the list is still refreshed and
                    // dataChanged is still set.
                    JSONObject timeJosn = JsonUtils.getJSONObject(weekendJson, data.getStringExtra("week"));
                    if (timeJosn != null) {
                        JSONObject beginTimeJson = JsonUtils.getJSONObject(timeJosn, data.getStringExtra("timeOfDay"));
                        try {
                            // A day stored without this slot gets it added.
                            if (beginTimeJson == null) {
                                beginTimeJson = new JSONObject();
                                timeJosn.put(data.getStringExtra("timeOfDay"), beginTimeJson);
                            }
                            beginTimeJson.put("beginTime", data.getStringExtra("beginTime"));
                            beginTimeJson.put("endTime", data.getStringExtra("endTime"));
                        } catch (JSONException e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                }
                // The edit is already in calendarJson by this point, so redisplaying it is enough
                // for the list to show the new time.
                adapter.setData(calendarJson);
                dataChanged = true;
            }
        }
    }
}
