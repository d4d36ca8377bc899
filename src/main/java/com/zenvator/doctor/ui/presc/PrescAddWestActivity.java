/*
 * Lets the doctor build or edit a prescription of type 3 from a required advice text and a
 * MedicineAdapter list, where each row opens a screen to set its usage. initData fills adviceInput
 * and medicineAdapter, so initViews has to have created them first. A "presc" extra switches the
 * screen into edit mode; otherwise a new Prescription is created. Two sub-screens answer through
 * onActivityResult: request code 0 updates a row's usage and code 1 appends a chosen medicine.
 * Completing returns the validated prescription under "presc"; removing returns RESULT_OK alone.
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
 * 新增西药处方
 *
 * @see PrescUsageActivity
 */
public class PrescAddWestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the launch intent and forwarded only to the medicine search screen.
     */
    private String orgId;
    /**
     * Set when a prescription came in with the launch intent; it only switches the success toast
     * on completion.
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
     * Points at the row being edited. It is assigned just before request code 0 starts and used
     * when that result returns.
     */
    private Prescription.PrescriptionMedicine currentItem;

    /**
     * An open keyboard hides the complete button and shows blankView; a closed keyboard reverses
     * both. After any keyboard change the two views are in opposite states.
     */
    private BooleanCallback keyboardListener = new BooleanCallback() {
        @Override
        public void onResult(boolean open) {
            completeButton.setVisibility(open ? View.GONE : View.VISIBLE);
            blankView.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Checks the advice, then that the list is non-empty, then each quantity, and shows a toast
     * and returns false at the first failure. The advice is saved on prescription before the list
     * checks, so it survives a later failure. The medicine list is only replaced once every row
     * passes. Example: three rows whose first has quantity 0 fail at i = 0, and the other rows are
     * not examined.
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
            // 西药必须设定药品数量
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
            prescription.setPrescType(3);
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
        // Focus moves to the ScrollView on every touch, leaving the advice field, and a move event
        // hides the keyboard. Returning false keeps normal scrolling working.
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
        // Every one of these clicks is dispatched by view id in onClick.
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
                    // Both new and edited prescriptions are returned under "presc"; isEdit affects
                    // only the toast text.
                    showShortToast(isEdit ? R.string.yb_modify_complete : R.string.yb_add_success);
                    Intent data = new Intent();
                    data.putExtra("presc", prescription);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.etDoctorAdvice:
                // Clicking the advice field hides the complete button and shows blankView. The
                // keyboard listener undoes both when the keyboard closes.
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
                                    // Removal returns RESULT_OK with no data intent, whereas
                                    // completion attaches the prescription.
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
        setTitleRes(R.string.yb_west_presc, true);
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
        // A row tap stores that row as currentItem and opens the usage screen prefilled with its
        // name and usage, expecting request code 0 back.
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
