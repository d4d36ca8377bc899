/*
 * Form screen for creating a VIP service package, with a length of 1, 3 or 12 months, a price, a
 * renewal value, a patient count and five optional priced service rows. The length picker is built
 * from the package keys the caller passes as "data". Edits and toggles set a shared changed flag,
 * which back press checks together with the starting length. submit validates the fields in a
 * fixed order, maps the chosen length to a type key and sends everything in one VipServiceRequest;
 * on success it returns result code 1.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.center.VipServiceRequest;
import com.zenvator.core.ApiCallbacks;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.widget.DialogUtils;
import com.zenvator.widget.OptionsDialog;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddVipServiceActivity extends YibaoActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private TextView typeShow;
    private LinearLayout timeLayout;
    private TextView timeText;
    private EditText moneyEdit;
    private EditText goOnTimeEdit;
    private EditText patientNumberEdit;
    private TextView saveText;
    private OptionsDialog timePicker;
    /**
     * These are keys from MONTH_KEYS ("0", "1", "2") for lengths that already have a package; the
     * value is null when the caller sent no "data" extra.
     */
    private List<String> servicePackages;

    /**
     * The two arrays run in parallel: key "0" is 1 month, "1" is 3 months and "2" is 12 months.
     * submit maps back to the key by that same index.
     */
    private static final String[] MONTH_KEYS = {"0", "1", "2"};
    private static final int[] MONTH_COUNTS = {1, 3, 12};

    public final int version = 1;

    /**
     * Fixed slot order matters: submit reads slot 0 as sz, 1 as ly, 2 as mz, 3 as parent and 4 as
     * hz when building the request.
     */
    private ServiceRow rows[] = new ServiceRow[5];

    /**
     * Holds the length text shown at startup; back press compares it with the current text to
     * detect a changed length.
     */
    private String originalTime = "";
    private String serviceType = "0";

    /**
     * Set by any edit in a watched text field or any toggle change, and never cleared. Back press
     * asks before leaving once it is true.
     */
    private boolean changed = false;

    /**
     * Groups one service's price row, its price input and the toggle that shows or hides that row.
     */
    private class ServiceRow {
        View container;
        EditText priceInput;
        ToggleButton toggle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vip_service;
    }

    @Override
    protected void initView() {
        initTitle(R.string.vip_service_add, true);
        saveText = (TextView) findViewById(R.id.tvRight);
        typeShow = (TextView) findViewById(R.id.type_show);
        timeLayout = (LinearLayout) findViewById(R.id.ll_sp_time);
        timeText = (TextView) findViewById(R.id.tv_time_sp);
        moneyEdit = (EditText) findViewById(R.id.money_et);
        goOnTimeEdit = (EditText) findViewById(R.id.go_on_time_et);
        patientNumberEdit = (EditText) findViewById(R.id.patient_number_et);

        rows[0] = new ServiceRow();
        rows[0].container = findViewById(R.id.ll_sz);
        rows[0].priceInput = (EditText) findViewById(R.id.et_sz);
        rows[0].toggle = (ToggleButton) findViewById(R.id.tb_sz);
        // The toggle carries its own row as a tag so one shared onCheckedChanged can find which
        // container to show or hide.
        rows[0].toggle.setTag(rows[0]);

        rows[1] = new ServiceRow();
        rows[1].container = findViewById(R.id.ll_ly);
        rows[1].priceInput = (EditText) findViewById(R.id.et_ly);
        rows[1].toggle = (ToggleButton) findViewById(R.id.tb_ly);
        rows[1].toggle.setTag(rows[1]);

        rows[2] = new ServiceRow();
        rows[2].container = findViewById(R.id.ll_mz);
        rows[2].priceInput = (EditText) findViewById(R.id.et_mz);
        rows[2].toggle = (ToggleButton) findViewById(R.id.tb_mz);
        rows[2].toggle.setTag(rows[2]);

        rows[3] = new ServiceRow();
        rows[3].container = findViewById(R.id.ll_parent_mz);
        rows[3].priceInput = (EditText) findViewById(R.id.et_parent_mz);
        rows[3].toggle = (ToggleButton) findViewById(R.id.tb_parent_mz);
        rows[3].toggle.setTag(rows[3]);

        rows[4] = new ServiceRow();
        rows[4].container = findViewById(R.id.ll_hz);
        rows[4].priceInput = (EditText) findViewById(R.id.et_hz);
        rows[4].toggle = (ToggleButton) findViewById(R.id.tb_hz);
        rows[4].toggle.setTag(rows[4]);
    }

    @Override
    protected void initData() {
        saveText.setVisibility(View.VISIBLE);
        saveText.setText(R.string.yb_save);
        // "data" lists the keys of package lengths that already exist. Picker options are always
        // added, and taken lengths are shown disabled with a reminder.
        servicePackages = (List<String>) getIntent().getSerializableExtra("data");
        String timeStr = "1";
        int timeStrRes = R.string.month_service_package;
        timePicker = new OptionsDialog(this, getString(R.string.please_select_service_package_time_hint), false);
        List<String> availableTypes = new ArrayList<>(Arrays.asList(MONTH_KEYS));
        for (int i = 0; i < MONTH_KEYS.length; i++) {
            // A key counts as free when there is no list or the list lacks it; only free keys stay
            // in availableTypes.
            boolean enable = servicePackages == null || !servicePackages.contains(MONTH_KEYS[i]);
            if (!enable) {
                availableTypes.remove(MONTH_KEYS[i]);
            }
            timePicker.addOption(MONTH_COUNTS[i], getString(R.string.yb_months, String.valueOf(MONTH_COUNTS[i])),
                    enable ? "" : getString(R.string.service_package_putaway_remind_hint), enable);
        }

        // availableTypes keeps MONTH_KEYS order, so the default is the shortest free length. For
        // example, data ["0"] leaves ["1","2"], so the default is "1": 3 months with the season
        // label.
        String defaultSelected = availableTypes.get(0);
        if (defaultSelected.equals(MONTH_KEYS[0])) {
            timeStr = "1";
            timeStrRes = R.string.month_service_package;
        } else if (defaultSelected.equals(MONTH_KEYS[1])) {
            timeStr = "3";
            timeStrRes = R.string.season_service_package;
        } else if (defaultSelected.equals(MONTH_KEYS[2])) {
            timeStr = "12";
            timeStrRes = R.string.year_service_package;
        }
        timeText.setText(timeStr);
        typeShow.setText(timeStrRes);
        // The time text is captured after the default is applied, so the starting choice itself
        // never counts as a change.
        originalTime = timeText.getText().toString();

        showGuide(R.id.root, getResources().getStringArray(R.array.guide_key)[6], new int[]{R.drawable.guid_package});
    }

    @Override
    protected void initListener() {
        saveText.setOnClickListener(this);
        timeLayout.setOnClickListener(this);

        // One watcher instance is shared by all eight text fields, since each only needs to raise
        // the same flag.
        ChangeWatcher watcher = new ChangeWatcher();
        for (ServiceRow row : rows) {
            row.toggle.setOnCheckedChangeListener(this);
            row.priceInput.addTextChangedListener(watcher);
        }
        moneyEdit.addTextChangedListener(watcher);
        goOnTimeEdit.addTextChangedListener(watcher);
        patientNumberEdit.addTextChangedListener(watcher);

        timePicker.setOnItemClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int position, String option) {
                // The callback expects 1, 3 or 12, the counts passed to addOption. Any other
                // number is still shown as the time but leaves the type label as it was.
                String time = "" + position;
                timeText.setText(time);
                if ("1".equals(time)) {
                    typeShow.setText(R.string.month_service_package);
                } else if ("3".equals(time)) {
                    typeShow.setText(R.string.season_service_package);
                } else if ("12".equals(time)) {
                    typeShow.setText(R.string.year_service_package);
                }
            }
        });
    }

    private class ChangeWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changed = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
        ServiceRow row = (ServiceRow) buttonView.getTag();
        // INVISIBLE hides the row's contents but keeps its space in the layout. A row switched off
        // keeps its typed price, but submit sends "" for it.
        row.container.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == saveText) {
            submit();
        } else if (v == timeLayout) {
            // The picker only opens when fewer than two lengths already exist. For example, data
            // ["0","1"] keeps the default 12 months fixed.
            if (servicePackages == null || servicePackages.size() < 2) {
                timePicker.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving directly needs both an unchanged length and no edits or toggles. Otherwise a
        // dialog offers save (submit) or discard (finish).
        if (originalTime.equals(timeText.getText().toString()) && !changed) {
            super.onBackPressed();
        } else {
            DialogUtils.showConfirm(this, getString(R.string.yb_tips),
                    getString(R.string.vip_service_dialog_content),
                    getString(R.string.yb_cancel), getString(R.string.yb_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // If validation fails, submit shows a toast and the screen
                                    // stays open.
                                    submit();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                            }
                        }
                    });
        }
    }


    private void submit() {
        String time = timeText.getText().toString();
        // The month count maps to its MONTH_KEYS index, for example "3" to "1". Unmatched text
        // keeps the previous serviceType, which starts as "0".
        if ("1".equals(time)) {
            serviceType = "0";
        } else if ("3".equals(time)) {
            serviceType = "1";
        } else if ("12".equals(time)) {
            serviceType = "2";
        }

        String money = moneyEdit.getText().toString();
        // Checks run in order (price, renewal value, service rows, patient count), and only the
        // first failure is reported.
        if (TextUtils.isEmpty(money)) {
            showToastById(R.string.vip_service_price_null_toast);
            return;
        }

        String goOnTime = goOnTimeEdit.getText().toString();
        // A renewal value that converts to 0 is rejected, so an empty or "0" field fails here.
        if (ConvertUtils.toInt(goOnTime, 0) == 0) {
            showToastById(R.string.vip_service_gotime_error_toast);
            return;
        }

        // Passes when at least one switched-on row has a price that does not convert to 0.
        // Switched-off rows are ignored even if they hold a price.
        boolean isNull = true;
        for (ServiceRow row : rows) {
            if (row.toggle.isChecked()) {
                String val = row.priceInput.getText().toString();
                if (ConvertUtils.toInt(val, 0) != 0) {
                    isNull = false;
                }
            }
        }
        if (isNull) {
            showToastById(R.string.vip_service_null_toast);
            return;
        }

        String pNumber = patientNumberEdit.getText().toString();
        if (ConvertUtils.toInt(pNumber, 0) == 0) {
            showToastById(R.string.vip_service_patient_count_error_toast);
            return;
        }

        // Switched-off rows are sent as empty strings, so the server receives all five values in
        // fixed order.
        String sz = rows[0].toggle.isChecked() ? rows[0].priceInput.getText().toString() : "";
        String ly = rows[1].toggle.isChecked() ? rows[1].priceInput.getText().toString() : "";
        String mz = rows[2].toggle.isChecked() ? rows[2].priceInput.getText().toString() : "";
        String parent = rows[3].toggle.isChecked() ? rows[3].priceInput.getText().toString() : "";
        String hz = rows[4].toggle.isChecked() ? rows[4].priceInput.getText().toString() : "";

        VipServiceRequest request = new VipServiceRequest(this);
        request.setServiceInfo(goOnTime, time, serviceType, money, sz, ly, mz, parent, hz, pNumber);
        request.setCallback(new ApiCallbacks.ResultCallback<Void>() {
            @Override
            public void onSuccess(String flag, String msg, Void data) {
                // Records in shared config that the user now has a service, then returns result
                // code 1 to the caller before closing.
                getSharedConfig().putBoolean("userHasService", true);
                showToast(msg);
                setResult(1);
                finish();
            }

            @Override
            public void onFailure(String flag, String msg, int code) {
                showToast(msg);
            }
        });
        request.execute(true);
    }
}
