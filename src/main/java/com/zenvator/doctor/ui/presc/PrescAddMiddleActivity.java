/*
 * Lets the doctor build or edit a prescription of type 2: a required advice text plus a list of
 * medicines held in a MedicineAdapter, each of which can be opened to set its usage. initViews
 * must run before initData, because initData writes into adviceInput and medicineAdapter. Without
 * a "presc" extra a new Prescription is created and isEdit stays false. Adding a medicine and
 * editing a usage go out through startActivityForResult with request codes 1 and 0, and
 * onActivityResult folds the answers back into the adapter. Completing validates with checkInput
 * and returns the prescription under "presc"; removing returns RESULT_OK with no data.
 */
package com.zenvator.doctor.ui.presc;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.picker.MessageDialog;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BooleanCallback;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.doctor.adapter.MedicineAdapter;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增中成药处方
 *
 * @see PrescUsageActivity
 */
public class PrescAddMiddleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent and only passed on to the medicine search screen.
     */
    private String orgId;
    /**
     * True when a prescription arrived with the launch intent; it only decides which success toast
     * the complete button shows.
     */
    private boolean isEdit;

    private TextView removeText;
    private ScrollView scrollView;
    private EditText adviceInput;
    private View addMedicineView;

    private MedicineAdapter medicineAdapter;
    private ListView medicineListView;
    private Button completeButton;

    private View blankView;
    private Prescription prescription;
    /**
     * The row whose usage screen is open. It is set in the item click handler right before request
     * code 0 starts, and read when that result arrives.
     */
    private Prescription.PrescriptionMedicine currentItem;

    /**
     * Keyboard open hides the complete button and keyboard closed shows it again. Keyboard closed
     * also hides blankView, which a click on the advice field shows.
     */
    private BooleanCallback keyboardListener = new BooleanCallback() {
        @Override
        public void onResult(boolean open) {
            completeButton.setVisibility(open ? View.GONE : View.VISIBLE);
            if (!open) {
                blankView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Validates in three steps and stops at the first failure with a toast: the advice is
     * non-empty, there is at least one medicine, and every medicine quantity is non-zero. The
     * advice is written to prescription before the later checks, so it is kept even when they
     * fail. The medicine list is replaced only when all checks pass. Example: with two medicines,
     * the second with quantity 0, the quantity toast shows, the method returns false and the old
     * list stays.
     */
    private boolean checkInput() {
        // 是否输入医嘱
        String advice = adviceInput.getText().toString();
        if (TextUtils.isEmpty(advice)) {
            showShortToast(R.string.doctor_advice_hint);
            return false;
        }
        prescription.setDoctorAdvice(advice);
        // 是否添加至少一个药品
        if (medicineAdapter.getCount() == 0) {
            showShortToast(R.string.add_presc_toast);
            return false;
        }

        // 是否设定药品数量
        List<Prescription.PrescriptionMedicine> medicines = new ArrayList<>();
        for (int i = 0; i < medicineAdapter.getCount(); i++) {
            Prescription.PrescriptionMedicine item = medicineAdapter.getItem(i);
            if (item.getMedicineNum() == 0) {
                showShortToast(R.string.west_medicine_num_not_set_toast);
                return false;
            }
            medicines.add(item);
        }
        prescription.setMedicineList(medicines);
        return true;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        prescription = (Prescription) intent.getSerializableExtra("presc");
        boolean hasPresc = prescription != null;
        if (!hasPresc) {
            prescription = new Prescription();
            prescription.setPrescType(2);
        } else {
            isEdit = true;
            adviceInput.setText(prescription.getDoctorAdvice());
            medicineAdapter.addAll(prescription.getMedicineList());
        }
    }

    @Override
    protected void initEvents() {
        // 内容区域监听键盘变化
        setKeyboardListener(keyboardListener);
        // Moving focus onto the focusable ScrollView takes it off the advice field, and a drag
        // hides the keyboard. Returning false lets the ScrollView still handle the scroll itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.requestFocusFromTouch();
                // 收起键盘
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideSoftInput();
                }
                return false; // 会继续传递事件
            }
        });
        // All four views route to onClick, which tells them apart by view id.
        removeText.setOnClickListener(this);
        addMedicineView.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        adviceInput.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 设定药品用法用量
                case 0:
                    String usage = data.getStringExtra("usage");
                    currentItem.setUsage(usage);
                    medicineAdapter.notifyDataSetChanged();
                    break;
                // 添加药品
                case 1:
                    Prescription.PrescriptionMedicine choicedMedicine = (Prescription.PrescriptionMedicine) data
                            .getSerializableExtra("medicine");
                    medicineAdapter.add(choicedMedicine);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        MessageDialog.showDialog(this, getString(R.string.yb_tips),
                getString(R.string.yb_back_tips), getString(R.string.yb_cancel),
                getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 开始检查
            case R.id.btn_complete:
                if (checkInput()) {
                    // isEdit only picks the toast; new and edited prescriptions are returned the
                    // same way.
                    showShortToast(isEdit ? R.string.yb_modify_complete : R.string.yb_add_success);
                    Intent data = new Intent();
                    data.putExtra("presc", prescription);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.etDoctorAdvice:
                // Hides the complete button and shows blankView while the advice field is in use.
                // The keyboard listener brings the button back once the keyboard closes.
                completeButton.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                break;
            case R.id.tvAddMedicine: // 添加药品
                Intent intent2 = new Intent(this, SearchMedicineActivity.class);
                intent2.putExtra("orgId", orgId);
                intent2.putExtra("prescType", prescription.getPrescType());
                // 设置已选药品列表，避免重复添加
                ArrayList<Prescription.PrescriptionMedicine> medicineList = new ArrayList<>();
                for (int i = 0; i < medicineAdapter.getCount(); i++) {
                    medicineList.add(medicineAdapter.getItem(i));
                }
                prescription.setMedicineList(medicineList);
                intent2.putExtra("medicineList", medicineList);
                startActivityForResult(intent2, 1);
                break;
            case R.id.tvRight:
                MessageDialog.showDialog(this, getString(R.string.yb_tips),
                        getString(R.string.presc_remove_toast), getString(R.string.yb_cancel),
                        getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    showShortToast(R.string.yb_remove_success);
                                    // Removal answers RESULT_OK without a data intent, unlike
                                    // completion, which always attaches "presc".
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_add_west;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_middle_presc, true);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        removeText = (TextView) findViewById(R.id.tvRight);
        removeText.setText(R.string.remove_presc);
        removeText.setVisibility(View.VISIBLE);
        adviceInput = (EditText) findViewById(R.id.etDoctorAdvice);
        addMedicineView = findViewById(R.id.tvAddMedicine);
        medicineListView = (ListView) findViewById(R.id.lvMedicineList);
        // Tapping a row records it as currentItem and opens the usage screen with its name and
        // current usage. The answer comes back as request code 0.
        medicineAdapter = new MedicineAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 记录下操作的item
                currentItem = medicineAdapter.getItem
                        (position);
                // 跳转设定用法页面
                Intent intent = new Intent(view.getContext(), PrescUsageActivity.class);
                intent.putExtra("usageTitle", getString(R.string.usage_dosage));
                intent.putExtra("medicineName", currentItem.getMedicineName());
                intent.putExtra("usage", currentItem.getUsage());
                intent.putExtra("usageHint", getString(R.string.west_usage_hint));
                startActivityForResult(intent, 0);
            }
        });
        medicineListView.setAdapter(medicineAdapter);
        completeButton = (Button) findViewById(R.id.btn_complete);
        blankView = findViewById(R.id.blank);
    }
}
