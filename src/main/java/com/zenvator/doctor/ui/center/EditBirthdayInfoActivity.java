/*
 * Lets the user pick a birthday from a date wheel and save it through UpdateInfoRequest. On
 * success the chosen date goes back to the caller in compact form. A broadcast receiver,
 * registered in initData and removed in onDestroy, watches for profile status changes. Status "3",
 * like a save failure of type 2002, shows a single-button dialog that closes the screen. Both
 * paths share statusDialogShown, so the dialog appears at most once. The button text is what gets
 * submitted, and birthdayMillis is what gets returned.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.picker.MessageDialog;
import app.dialog.picker.WheelDatePickerDialog;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.profile.UpdateInfoRequest;

public class EditBirthdayInfoActivity extends BaseActivity implements View.OnClickListener {
    private Button birthdayButton;
    private TextView saveView;

    /**
     * Starts as 0L when the "birthday" extra is missing or cannot be parsed, and changes only when
     * the picker returns a date before now.
     */
    private long birthdayMillis;
    /**
     * Set by both the receiver and the 2002 failure path, so whichever shows the dialog first
     * stops the other from showing a second one.
     */
    private boolean statusDialogShown;


    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            // Only status "3" reacts; every other status value is ignored.
            if ("3".equals(status)) {
                if (!statusDialogShown) {
                    MessageDialog.showSingleButton(context, getString(R.string.yb_tips),
                            getString(R.string.profile_auditing_fail_note_dialog_content),
                            getString(R.string.yb_know_the), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    statusDialogShown = true;
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_birthday_info;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_birthday, true);
        saveView = findViewById(R.id.tvRight);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_save);

        birthdayButton = findViewById(R.id.btn_birthday);
    }

    @Override
    protected void initData() {
        String birthday = getIntent().getStringExtra("birthday");
        birthdayButton.setText(DateUtils.formatDayString(birthday));
        // The extra arrives in compact form. It is shown day-formatted on the button and parsed to
        // millis separately.
        birthdayMillis = DateUtils.parseCompactOrDefault(birthday, 0L);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(statusReceiver, filter);
    }

    @Override
    protected void initEvents() {
        saveView.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveView) {
            // The displayed day-formatted text is sent to the server, while the result intent is
            // built from birthdayMillis.
            String birthday = birthdayButton.getText().toString();
            if (TextUtils.isEmpty(birthday)) {
                showShortToast(R.string.yb_birthday_select);
            } else {
                UpdateInfoRequest request = new UpdateInfoRequest(this);
                request.updateField(UpdateInfoRequest.birthdayKey, birthday);
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String errorCode, String message, int errorType) {
                        // 2001 shows the server message; 2002 shows the status dialog. Any other
                        // error type gives the user no feedback.
                        if (errorType == 2001) {
                            showLongToastText(message);
                        } else if (errorType == 2002) {
                            if (!statusDialogShown) {
                                MessageDialog.showSingleButton(EditBirthdayInfoActivity.this, getString(R.string.yb_tips),
                                        getString(R.string.profile_auditing_fail_note_dialog_content),
                                        getString(R.string.yb_know_the), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                statusDialogShown = true;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String errorCode, String message, Void result) {
                        showShortToastText(message);
                        Intent data = new Intent();
                        // Uses the same compact form as the incoming "birthday" extra, so the
                        // caller can store it back directly.
                        data.putExtra("birthday", DateUtils.formatCompact(birthdayMillis));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                request.executeWithProgress(true);
            }
        } else if (v == birthdayButton) {
            String birthdayString = birthdayButton.getText().toString();
            // An empty button text opens the wheel at 1970-01-01; otherwise it opens at the shown
            // date.
            WheelDatePickerDialog.showUntilToday(this, TextUtils.isEmpty(birthdayString) ? "1970-01-01" : birthdayString,
                    new WheelDatePickerDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(long dateMillis) {
                            // Dates not earlier than the current instant are refused with a toast,
                            // and the previous birthday is kept.
                            if (dateMillis < System.currentTimeMillis()) {
                                birthdayMillis = dateMillis;
                                birthdayButton.setText(DateUtils.formatDay(dateMillis));
                            } else {
                                showShortToast(R.string.yb_birthday_before_date_toast);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }
}
