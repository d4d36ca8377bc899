/*
 * Form for adding a platform service package: the user picks a validity type, enters a price and a
 * patient count, chooses an end date and enables service rows that each have a count, then submits
 * one add request. initViews builds one PackTypeRow for each entry of TYPE_CODES from the matching
 * child of typeListContainer and indexes the rows by code as a string; submit reads them back
 * through that map. initData hides the validity types listed in the packTypeList extra and
 * preselects the first one still shown. Edits set the dirty flag, which makes the back key ask for
 * confirmation before leaving.
 */
package com.zenvator.doctor.ui.center.serviceset;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.picker.MessageDialog;
import app.dialog.picker.WheelDatePickerDialog;
import app.base.bean.DoctorPackageBean;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.net.service.PlatPackageAddRequest;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台套餐-新增
 */
public class PlatPkgAddActivity extends BaseActivity {

    // 服务类型编码
    private final static int[] TYPE_CODES = {2, 5, 4, 41, 3};

    private TextView doneView;
    /** 套餐类型 */
    private RadioGroup packTypeGroup;
    // 有效期
    private TextView validDateView;
    // 套餐价格
    private EditText priceInput;
    // 签约患者数
    private EditText patientCountInput;
    // 到期时间
    private TextView endTimeView;
    /**
     * Zero until a date is picked; submit treats zero as no end date chosen.
     */
    private long endTimeMillis;

    private ViewGroup typeListContainer;
    // 保存服务类型和UI组件的对应关系
    private Map<String, PackTypeRow> typeRows = new HashMap<>();
    /** 界面数据是否改变 */
    private boolean dirty;
    /** 文本输入监听 */
    private DirtyTextWatcher dirtyWatcher = new DirtyTextWatcher();

    @Override
    protected void initData() {
        ArrayList<String> packTypeList = getIntent().getStringArrayListExtra("packTypeList");
        // 显示可以添加的套餐类型
        for (int i = 0; i < 3; i++) {
            View childView = packTypeGroup.getChildAt(i);
            // Child i stands for validity type 2 - i, so child 0 is type 2 and child 2 is type 0.
            int validType = 2 - i;
            if (packTypeList.contains(String.valueOf(validType))) {
                childView.setVisibility(View.GONE);
            } else {
                childView.setVisibility(View.VISIBLE);
                // Only the first visible child gets checked, and the validity text for that type
                // is set here directly.
                if (packTypeGroup.getCheckedRadioButtonId() == View.NO_ID) {
                    packTypeGroup.check(childView.getId());
                    validDateView.setText(DeviceUtils.getStringArrayItem(this, R.array.service_valid_date_array, validType));
                }
            }
        }
    }

    @Override
    protected void initEvents() {
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        packTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the three known buttons clears the validity text.
                int validType = -1;
                switch (checkedId) {
                    case R.id.rb_pack_type_month:
                        validType = 0;
                        break;
                    case R.id.rb_pack_type_season:
                        validType = 1;
                        break;
                    case R.id.rb_pack_type_year:
                        validType = 2;
                        break;
                }
                validDateView.setText(validType >= 0 ? DeviceUtils.getStringArrayItem(group.getContext(), R.array.service_valid_date_array, validType) : "");
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelDatePickerDialog.showUntilSixMonths(v.getContext(), endTimeView.getText().toString(), new WheelDatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(long timeMillis) {
                        // Dates before the start of today, as given by DateUtils.getTodayMillis,
                        // are refused with a toast and leave the previous date in place.
                        if (timeMillis >= DateUtils.getTodayMillis()) {
                            dirty = true;
                            endTimeMillis = timeMillis;
                            endTimeView.setText(DateUtils.formatDay(endTimeMillis));
                        } else {
                            showShortToast(R.string.plat_pkg_end_time_empty);
                        }
                    }
                });
            }
        });

        // The price and patient count fields feed the same dirty flag; changing the validity radio
        // buttons does not set it.
        priceInput.addTextChangedListener(dirtyWatcher);
        patientCountInput.addTextChangedListener(dirtyWatcher);
    }

    /**
     * Checks run in order and stop at the first failure: price, patient count, end date, each
     * enabled row's count, and finally that at least one row is enabled.
     */
    private void submit() {
        // Type 2 is the default, so any checked id other than the month and season buttons is
        // submitted as 2; for example, the season button gives "1".
        int validType = 2;
        switch (packTypeGroup.getCheckedRadioButtonId()) {
            case R.id.rb_pack_type_month:
                validType = 0;
                break;
            case R.id.rb_pack_type_season:
                validType = 1;
                break;
        }

        String price = priceInput.getText().toString();
        if (TextUtils.isEmpty(price)) {
            showShortToast(R.string.plat_pkg_price_empty);
            return;
        }

        String patientCount = patientCountInput.getText().toString();
        // A patient count for which DeviceUtils.parseInt returns 0, the value also passed as its
        // second argument, is refused, so "0" fails here.
        if (DeviceUtils.parseInt(patientCount, 0) == 0) {
            showShortToast(R.string.plat_pkg_patient_count_empty);
            return;
        }

        if (endTimeMillis == 0) {
            showShortToast(R.string.plat_pkg_end_time_empty);
            return;
        }

        // 套餐详情列表
        List<DoctorPackageBean.PackageTypeBean> packageTypeList = new ArrayList<>();
        for (int i = 0; i < TYPE_CODES.length; i++) {
            // The map is keyed by the code as a string, matching how initViews stored each row.
            PackTypeRow row = typeRows.get(String.valueOf(TYPE_CODES[i]));
            // 启用的服务类型
            if (row.statusToggle.isChecked()) {
                String count = row.countInput.getText().toString();
                // One enabled row with a zero count stops the whole submit, even when the other
                // rows are valid.
                if (DeviceUtils.parseInt(count, 0) == 0) {
                    showShortToast(R.string.plat_pkg_count_empty);
                    return;
                }
                DoctorPackageBean.PackageTypeBean bean = new DoctorPackageBean.PackageTypeBean();
                bean.setCount(count);
                bean.setType(String.valueOf(TYPE_CODES[i]));
                packageTypeList.add(bean);
            }
        }
        // 套餐详情列表为空
        if (packageTypeList.isEmpty()) {
            showShortToast(R.string.plat_pkg_typ_list_empty);
            return;
        }

        PlatPackageAddRequest request = new PlatPackageAddRequest(this);
        // 到期时间取所选日期的最后一刻
        Calendar calendar = DateUtils.getCalendar();
        // For example, a pick at midnight at the start of a day becomes 23:59:59.999 of that same
        // day in the DateUtils calendar before formatCompact turns it into the request string.
        calendar.setTimeInMillis(endTimeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        request.addPackage(String.valueOf(validType), price, patientCount,
                DateUtils.formatCompact(calendar.getTimeInMillis()), packageTypeList);
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String tag, String message, int resultCode) {
                showShortToastText(message);
            }

            @Override
            public void onSuccess(String tag, String message, Void data) {
                showShortToastText(message);
                // RESULT_OK tells the caller that a package was added; the server message is shown
                // first.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    public void onBackPressed() {
        // With edits pending, only the positive dialog button finishes; the negative one keeps the
        // form open.
        if (dirty) {
            MessageDialog.showDialog(this, getString(R.string.yb_tips), getString(R.string.yb_back_tips), getString(R.string.yb_cancel), getString(R.string.yb_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.plat_pkg_add, true);
        doneView = findViewById(R.id.tvRight);
        doneView.setVisibility(View.VISIBLE);
        doneView.setText(R.string.yb_done);
        packTypeGroup = findViewById(R.id.rg_pack_type);
        validDateView = findViewById(R.id.tv_valid_date);
        priceInput = findViewById(R.id.et_pack_price);
        patientCountInput = findViewById(R.id.et_patient_count);
        endTimeView = findViewById(R.id.tv_end_time);
        typeListContainer = findViewById(R.id.ll_type_list);

        // Row view i in typeListContainer is bound to TYPE_CODES[i], so the container's children
        // follow that array's order and number at least as many.
        for (int i = 0; i < TYPE_CODES.length; i++) {
            View rowView = typeListContainer.getChildAt(i);
            PackTypeRow row = new PackTypeRow();
            row.typeLabel = rowView.findViewById(R.id.tv_type);
            row.countLayout = rowView.findViewById(R.id.ll_count);
            row.countInput = rowView.findViewById(R.id.et_count);
            row.countInput.addTextChangedListener(dirtyWatcher);

            // Every row starts enabled, so submit needs a count for every row unless the user
            // switches some rows off.
            row.statusToggle = rowView.findViewById(R.id.civ_status);
            // 默认启用
            row.statusToggle.setChecked(true);
            row.statusToggle.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckedImageView v, boolean checked) {
                    dirty = true;
                    // INVISIBLE rather than GONE keeps the row's layout size while the count is
                    // hidden.
                    row.countLayout.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                    if (checked) {
                        showSoftInput(row.countInput);
                    } else {
                        hideSoftInput();
                    }
                }
            });
            row.statusToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.statusToggle.toggle();
                }
            });

            // Rows 2, 3 and 4 (codes 4, 41 and 3) take fixed string labels; rows 0 and 1 (codes 2
            // and 5) ask the user manager for a title by code.
            switch (i) {
                case 2:
                    row.typeLabel.setText(R.string.yb_consult_face_self);
                    break;
                case 3:
                    row.typeLabel.setText(R.string.yb_consult_face_parent);
                    break;
                case 4:
                    row.typeLabel.setText(R.string.msg_zzhz);
                    break;

                default:
                    row.typeLabel.setText(getUserManager().getMessageTitle(TYPE_CODES[i]));
                    break;
            }

            typeRows.put(String.valueOf(TYPE_CODES[i]), row);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plat_pkg_add;
    }

    /** 服务类型与UI组件的对应关系 */
    private class PackTypeRow {
        /** 服务类型 */
        TextView typeLabel;
        /** 次数容器 */
        View countLayout;
        /** 次数输入框 */
        EditText countInput;
        /** 启用开关 */
        CheckedImageView statusToggle;
    }

    /** 文本输入监听 */
    private class DirtyTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text change in a watched field marks the form dirty, even if the text ends up as
            // it was.
            dirty = true;
        }
    }
}
