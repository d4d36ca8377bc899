/*
 * Loads the doctor's weekly schedule into a list and saves edits back. ScheduleRequest fills
 * ScheduleAdapter with a map, and the adapter holds the state that is being edited. The save
 * button sends the adapter's current map through ScheduleSaveRequest and closes the screen on
 * success. Saving is blocked until the load has succeeded, so an empty or partial schedule is
 * never sent by mistake. A first-use guide is also shown over the root view.
 */
package com.zenvator.doctor.ui.center;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.http.request.ScheduleRequest;
import com.zenvator.doctor.http.request.ScheduleSaveRequest;
import com.zenvator.doctor.helper.FeatureSwitch;
import com.zenvator.doctor.ui.adapter.ScheduleAdapter;
import com.zenvator.http.ApiCallbacks;

import java.util.Map;

public class ScheduleSettingActivity extends YibaoActivity {

    private TextView saveText;              // 保存按钮
    private ListView scheduleList;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Set only in the load's onSuccess; a failed load leaves it false, which keeps save disabled
     * for the life of the screen.
     */
    private boolean scheduleLoaded;         // 排班加载完毕

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_setting;
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.schedule_setting, true);
        saveText = (TextView) findViewById(R.id.tvRight);
        scheduleList = (ListView) findViewById(R.id.lv_schedule);
        View header = LayoutInflater.from(this).inflate(R.layout.header_doctor_schedule, scheduleList, false);
        // Passing false for isSelectable keeps the header row from reacting to clicks.
        scheduleList.addHeaderView(header, null, false);
    }

    @Override
    protected void initData() {
        saveText.setVisibility(View.VISIBLE);
        saveText.setText(R.string.yb_save);
        scheduleAdapter = new ScheduleAdapter(this);
        scheduleList.setAdapter(scheduleAdapter);

        ScheduleRequest scheduleRequest = new ScheduleRequest(this);
        scheduleRequest.setUserId(getConfig().getValue("userId"));
        scheduleRequest.setCallback(new ApiCallbacks.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(String method, String msg, Map<String, String> response) {
                scheduleLoaded = true;
                scheduleAdapter.setSchedule(response);
            }

            @Override
            public void onError(String method, String msg, int statusCode) {
                // Only two error codes get handling: 2001 shows the server message and 2007 calls
                // FeatureSwitch.apply with this activity and true. Any other code fails silently
                // and leaves scheduleLoaded false.
                switch (statusCode) {
                    case 2001:
                        showToast(msg);
                        break;
                    case 2007:
                        FeatureSwitch.apply(ScheduleSettingActivity.this, true);
                        break;
                }
            }
        });
        scheduleRequest.send(true);

        // Uses the second entry of the guide_key array as the key for this guide.
        showGuide(R.id.root, getResources().getStringArray(R.array.guide_key)[1], new int[]{R.drawable.guid_time});
    }

    @Override
    protected void bindListeners() {
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!scheduleLoaded) {
                    showToastRes(R.string.doctor_schedule_intenet_out);
                    return;
                }
                ScheduleSaveRequest scheduleSaveRequest = new ScheduleSaveRequest(v.getContext());
                // Sends whatever the adapter holds at this moment, including any edits the user
                // made in the list.
                scheduleSaveRequest.setSchedule(scheduleAdapter.getSchedule());
                scheduleSaveRequest.setCallback(new ApiCallbacks.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String method, String msg, Void response) {
                        showToast(msg);
                        // The screen closes only after a successful save; on failure it stays
                        // open, so the user keeps the edits and can tap save again.
                        finish();
                    }

                    @Override
                    public void onError(String method, String msg, int statusCode) {
                        showToast(msg);
                    }
                });
                scheduleSaveRequest.send(true);
            }
        });
    }
}
