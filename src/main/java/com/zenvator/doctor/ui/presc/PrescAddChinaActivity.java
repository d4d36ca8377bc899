/*
 * Screen for building or editing a Chinese-medicine prescription: a list of medicines with doses,
 * a dosage form, a prescription count, times per day, a usage and the doctor's advice. initViews
 * binds the widgets, initData fills them from an incoming Prescription when one is passed, and
 * initEvents wires the clicks. Medicines and usage come back from other screens through
 * onActivityResult. Completing the form runs checkInput, which copies the inputs into the shared
 * presc. It then requires presc to still equal the snapshot taken after the last successful server
 * preview before returning it to the caller. The nested adapter keeps a name-keyed conflict map
 * and reports warnings about conflicts or doses over a limit.
 */
package com.zenvator.doctor.ui.presc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.picker.BottomListDialog;
import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.BooleanCallback;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.prescription.PrescriptionPrepApi;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.widget.NumberDecimalView;
import com.zenvator.widget.NumberView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 添加中药处方
 */
public class PrescAddChinaActivity extends BaseActivity implements View.OnClickListener {
    /**参数*/
    private String orgId, uid, bizId;
    /**当前处方*/
    private Prescription presc;
    /**最近一次预览的处方*/
    private Prescription originalPresc;
    /**是否修改处方*/
    private boolean isModify;
    /**剂型数组*/
    private String[] formsArray;

    /**
     * Shown only while the adapter holds at least one medicine; each add and remove path
     * recomputes this.
     */
    private View specAndUsageLayout;
    private TextView medicineFormText;
    private EditText prescNumInput;
    private View usageLayout;
    private TextView usageText;
    private ListView medicineListView;
    /**
     * The adapter holds the working medicine list; presc's list is refreshed from it only in
     * checkInput and before opening the search screen.
     */
    private MedicineAdapter medicineAdapter;
    private Button preButton;
    private Button completeButton;
    private ScrollView scrollView;
    private View blankView;
    private View addMedicineButton;
    private TextView rightText;
    private EditText doctorAdviceInput;
    private View medicineFormLayout;
    /**
     * Holds an int, while Prescription stores day times as a string, so the value is converted on
     * load and again in checkInput.
     */
    private NumberView dayTimesView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_add_china;
    }

    @Override
    protected void initData() {
        // Relies on initViews having run first, because the edit branch writes into views bound
        // there.
        Intent intent = getIntent();
        formsArray = getResources().getStringArray(R.array.presc_forms_array);
        orgId = intent.getStringExtra("orgId");
        uid = intent.getStringExtra("uid");
        bizId = intent.getStringExtra("bizId");

        // With no "presc" extra, a new prescription of type 1 is started; when one is present, the
        // screen switches to edit mode.
        presc = (Prescription) intent.getSerializableExtra("presc");
        if (presc == null) {
            presc = new Prescription();
            presc.setPrescType(1);
        } else {
            isModify = true;
            // Editing shows the preview button straight away.
            preButton.setVisibility(View.VISIBLE);

            doctorAdviceInput.setText(presc.getDoctorAdvice());
            medicineAdapter.addAll(presc.getMedicineList());
            specAndUsageLayout.setVisibility(medicineAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

            // getMedicineForm is used directly as an index into formsArray, so it must lie within
            // the array's range.
            medicineFormText.setText(formsArray[presc.getMedicineForm()]);
            prescNumInput.setText(String.valueOf(presc.getPrescNum()));
            // Day times are stored as text; text that toInt turns into its fallback of 0 shows as
            // 0, which checkInput later rejects.
            dayTimesView.setNumber(DeviceUtils.toInt(presc.getDayTimes(), 0));

            usageText.setText(presc.getUsage());
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_china_presc, true);
        scrollView = findViewById(R.id.scrollView);
        // FOCUS_BEFORE_DESCENDANTS, together with focusable-in-touch-mode, lets the scroll view
        // take focus itself, so touching it draws focus away from the text inputs.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        rightText = findViewById(R.id.tvRight);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.remove_presc);

        doctorAdviceInput = findViewById(R.id.etDoctorAdvice);
        addMedicineButton = findViewById(R.id.tvAddMedicine);
        specAndUsageLayout = findViewById(R.id.llSpecificationAndUsage);
        medicineFormLayout = findViewById(R.id.llMedicineForm);
        medicineFormText = findViewById(R.id.tvMedicineForm);
        prescNumInput = findViewById(R.id.etPrescNum);
        dayTimesView = findViewById(R.id.nvDayTimes);
        usageLayout = findViewById(R.id.llUsage);
        usageText = findViewById(R.id.tvUsage);
        medicineListView = findViewById(R.id.lvMedicineList);
        medicineAdapter = new MedicineAdapter(this);
        medicineListView.setAdapter(medicineAdapter);
        preButton = findViewById(R.id.btn_pre);
        completeButton = findViewById(R.id.btn_complete);
        blankView = findViewById(R.id.blank);

    }

    @Override
    protected void initEvents() {
        setKeyboardListener(bottomBarListener);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // The keyboard is hidden only on drag, so a plain tap keeps it open. Returning
                // false lets the scroll view still handle the touch and scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideSoftInput();
                }
                return false;
            }
        });

        medicineAdapter.setOnItemRemoveListener(new MedicineAdapter.OnItemRemoveListener() {
            @Override
            public void onItemRemoved() {
                // A removal can leave the list empty, in which case the form, count and usage
                // section is hidden.
                specAndUsageLayout.setVisibility(medicineAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        rightText.setOnClickListener(this);
        addMedicineButton.setOnClickListener(this);
        medicineFormLayout.setOnClickListener(this);
        usageLayout.setOnClickListener(this);
        preButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // Tapping either text input hides the bottom buttons at once, the same way
        // bottomBarListener does when isShow is true.
        prescNumInput.setOnClickListener(this);
        doctorAdviceInput.setOnClickListener(this);
    }

    /**
     * Passed to setKeyboardListener. When isShow is true, both bottom buttons are hidden and a
     * blank spacer takes their place; when false, both buttons return, including the preview
     * button for a new prescription.
     */
    private BooleanCallback bottomBarListener = new BooleanCallback() {
        @Override
        public void onResult(boolean isShow) {
            completeButton.setVisibility(isShow ? View.GONE : View.VISIBLE);
            preButton.setVisibility(isShow ? View.GONE : View.VISIBLE);
            blankView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request code 0 is the usage screen opened from llUsage; its text goes both to
                // the label and into presc.
                case 0:
                    String usage = data.getStringExtra("usage");
                    usageText.setText(usage);
                    presc.setUsage(usage);
                    break;
                // Request code 1 is the medicine search screen; the returned medicine goes through
                // the adapter's add so its conflicts are recorded.
                case 1:
                    Prescription.PrescriptionMedicine medicine = (Prescription.PrescriptionMedicine) data.getSerializableExtra("medicine");
                    medicineAdapter.add(medicine);
                    specAndUsageLayout.setVisibility(medicineAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming closes the screen without setting a result, so the edits are dropped.
        MessageDialog.showDialog(this, getString(R.string.yb_tips), getString(R.string.yb_back_tips),
                getString(R.string.yb_cancel), getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etDoctorAdvice:
            case R.id.etPrescNum:
                completeButton.setVisibility(View.GONE);
                preButton.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pre:
                if (checkInput()) {
                    showPrescPreview();
                }
                break;
            case R.id.btn_complete:
                if (checkInput()) {
                    // originalPresc is a clone taken after the last successful preview and stays
                    // null until one happens, so completing needs a preview first. checkInput has
                    // just copied the current inputs into presc, so any edit that makes presc
                    // differ from that clone under Prescription's equals forces another preview.
                    if (!Objects.equals(originalPresc, presc)) {
                        showShortToast(R.string.presc_preview_confirm_toast);
                        return;
                    }
                    if (medicineAdapter.hasWarning()) {
                        // 存在配伍冲突或超出限量时需确认
                        MessageDialog.showDialog(this, getString(R.string.yb_tips),
                                getString(R.string.presc_add_toast), getString(R.string.yb_cancel),
                                getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == Dialog.BUTTON_POSITIVE) {
                                            returnResult();
                                        }
                                    }
                                });
                    } else {
                        returnResult();
                    }
                }
                break;
            case R.id.tvAddMedicine:
                Intent intent = new Intent(PrescAddChinaActivity.this, SearchMedicineActivity.class);
                intent.putExtra("orgId", orgId);
                intent.putExtra("prescType", presc.getPrescType());
                // The current list is copied out of the adapter both into presc and into the
                // intent, so the search screen receives the medicines already added.
                ArrayList<Prescription.PrescriptionMedicine> medicineList = new ArrayList<>();
                for (int i = 0; i < medicineAdapter.getCount(); i++) {
                    medicineList.add(medicineAdapter.getItem(i));
                }
                presc.setMedicineList(medicineList);
                intent.putExtra("medicineList", medicineList);
                // The chosen medicine comes back in onActivityResult under request code 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.tvRight:
                MessageDialog.showDialog(this, getString(R.string.yb_tips),
                        getString(R.string.presc_remove_toast), getString(R.string.yb_cancel),
                        getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    showShortToast(R.string.yb_remove_success);
                                    // Removal reports RESULT_OK with no data, while returnResult
                                    // attaches the prescription, so the two outcomes differ only
                                    // by whether the "presc" extra is present.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
                break;
            case R.id.llMedicineForm:
                BottomListDialog dialog = new BottomListDialog(this, getString(R.string.choose_forms_toast));
                dialog.addItems(formsArray);
                dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                    @Override
                    public void onSelected(int position, String content) {
                        // Picking the form that is already set changes nothing.
                        if (presc.getMedicineForm() == position) {
                            return;
                        }
                        medicineFormText.setText(content);
                        presc.setMedicineForm(position);
                    }
                });
                dialog.show();
                break;
            case R.id.llUsage:
                Intent intent2 = new Intent(this, PrescUsageActivity.class);
                intent2.putExtra("usageTitle", getString(R.string.presc_usage));
                // The current usage text is sent along with the selectable usages so the usage
                // screen starts from it; the result returns under request code 0.
                intent2.putExtra("usage", usageText.getText().toString());
                intent2.putExtra("usageHint", getString(R.string.china_usage_hint));
                intent2.putExtra("usages", getResources().getStringArray(R.array.presc_usage_china_array));
                startActivityForResult(intent2, 0);
                break;
        }
    }

    /**
     * Validates in a fixed order: advice, at least one medicine, every dose nonzero, form, count,
     * then day times. It stops at the first failure with a toast. Each valid value is written into
     * presc as it is checked, so a failed check can leave presc partly updated.
     */
    private boolean checkInput() {
        String adviceString = doctorAdviceInput.getText().toString();
        if (TextUtils.isEmpty(adviceString)) {
            showShortToast(R.string.doctor_advice_hint);
            return false;
        }
        presc.setDoctorAdvice(adviceString);

        if (medicineAdapter.getCount() == 0) {
            showShortToast(R.string.add_presc_toast);
            return false;
        }
        List<Prescription.PrescriptionMedicine> medicineList = new ArrayList<>();
        for (int i = 0; i < medicineAdapter.getCount(); i++) {
            Prescription.PrescriptionMedicine medicine = medicineAdapter.getItem(i);
            // A dose of exactly 0 means not set; any nonzero dose passes here, and limits are
            // weighed only in hasWarning.
            if (medicine.getMedicineNum() == 0) {
                showShortToast(R.string.china_medicine_num_not_set_toast);
                return false;
            }
            medicineList.add(medicine);
        }
        presc.setMedicineList(medicineList);

        // Form index 0 counts as not chosen, so only a later entry of formsArray passes.
        if (presc.getMedicineForm() == 0) {
            showShortToast(R.string.choose_forms_toast);
            return false;
        }

        String num = prescNumInput.getText().toString();
        if (TextUtils.isEmpty(num)) {
            showShortToast(R.string.presc_num_empty_toast);
            return false;
        }

        // Text that toInt turns into 0 or less, such as "0", falls to the else branch and is
        // rejected.
        int numInt = DeviceUtils.toInt(num, 0);
        if (numInt > 0) {
            presc.setPrescNum(numInt);
        } else {
            showShortToast(R.string.presc_num_is_zero_toast);
            return false;
        }

        int dayTimes = dayTimesView.getNumber();
        // 0 means no daily count has been chosen.
        if (dayTimes == 0) {
            showShortToast(R.string.presc_day_times_empty);
            return false;
        }
        presc.setDayTimes(String.valueOf(dayTimes));

        return true;
    }

    private void returnResult() {
        // isModify chooses between the modify and add success messages.
        showShortToast(isModify ? R.string.yb_modify_complete : R.string.yb_add_success);
        Intent intent = new Intent();
        intent.putExtra("presc", presc);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**处方预览*/
    private void showPrescPreview() {
        // Sends bizId, uid and the checked presc to the server; on success the returned data is
        // HTML for the preview screen.
        PrescriptionPrepApi api = new PrescriptionPrepApi(this);
        api.setPrescIdAndPatient(bizId, uid);
        api.addPrescription(presc);
        api.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onSuccess(String action, String msg, String data) {
                // A clone is stored, not the reference, because checkInput keeps writing into
                // presc; the snapshot is updated only on success.
                originalPresc = presc.clone();
                Intent intent = new Intent(PrescAddChinaActivity.this, LoadUrlActivity.class);
                intent.putExtra("htmlData", data);
                startActivity(intent);
            }

            @Override
            public void onFailure(String action, String msg, int errCode) {
                // On failure the earlier snapshot remains, so the previous preview still decides
                // whether completion is allowed.
                showShortToastText(msg);
            }
        });
        api.executeWithProgress(true);
    }

    /**
     * conflictMap maps each listed medicine's name to the names of listed medicines it conflicts
     * with; add and remove update both sides. hasWarning, remove and getView look up every listed
     * name and use the result directly, so each name needs an entry.
     */
    static class MedicineAdapter extends ArrayAdapter<Prescription.PrescriptionMedicine> {

        private HashMap<String, List<String>> conflictMap = new HashMap<>();
        private LayoutInflater inflater;
        private OnItemRemoveListener removeListener;
        /**
         * Options shown by each row's special-description picker.
         */
        String[] specaDescs;

        /**是否需要警告提醒*/
        private boolean hasWarning() {
            // Returns true as soon as one medicine has a recorded conflict or has a positive limit
            // that its dose exceeds; a limit of 0 or less is never checked. Example: with limit
            // 10, a dose of 12 warns and a dose of 10 does not.
            boolean hasWarning = false;
            for (int i = 0; i < getCount(); i++) {
                Prescription.PrescriptionMedicine medicine = getItem(i);
                if (!conflictMap.get(medicine.getMedicineName()).isEmpty()
                        || medicine.getMedicineLimit() > 0 && medicine.getMedicineNum() > medicine.getMedicineLimit()) {
                    hasWarning = true;
                    break;
                }
            }
            return hasWarning;
        }

        private MedicineAdapter(Context context) {
            super(context, R.layout.item_medicine_add_china);
            this.inflater = LayoutInflater.from(context);
            specaDescs = getContext().getResources().getStringArray(R.array.specia_desc_array);
        }

        private void setOnItemRemoveListener(OnItemRemoveListener listener) {
            this.removeListener = listener;
        }

        @Override
        public void clear() {
            // Conflict data is dropped along with the items, and the listener fires because the
            // list is now empty.
            super.clear();
            conflictMap.clear();
            if (removeListener != null) {
                removeListener.onItemRemoved();
            }
        }

        @Override
        public void add(Prescription.PrescriptionMedicine medicine) {
            // The medicine is added first, so the loop over getCount also visits the new medicine
            // itself.
            super.add(medicine);
            List<String> conflictList = new ArrayList<>();

            // Only the new medicine's own conflict list is consulted, and each match is recorded
            // on both sides. Example: the list holds A, and B lists A as a conflict; adding B
            // gives B → [A], and A's list gains B.
            for (int j = 0; j < getCount(); j++) {
                String anotherMedicineName = getItem(j).getMedicineName();
                // A medicine with null conflicts still gets an empty list at the end, so later
                // lookups on its name find an entry.
                if (medicine.getConflicts() == null) {
                    continue;
                }
                for (String conflict : medicine.getConflicts()) {
                    if (conflict.equals(anotherMedicineName)) {
                        conflictList.add(anotherMedicineName);
                        conflictMap.get(anotherMedicineName).add(medicine.getMedicineName());
                    }
                }
            }

            // Written after the loop, so an existing entry under the same name is replaced.
            conflictMap.put(medicine.getMedicineName(), conflictList);
        }

        @Override
        public void addAll(Collection<? extends Prescription.PrescriptionMedicine> collection) {
            // Routed through this class's add so that each medicine gets its conflict entry.
            for (Prescription.PrescriptionMedicine medicine : collection) {
                add(medicine);
            }
        }

        @Override
        public void addAll(Prescription.PrescriptionMedicine... items) {
            // Same routing as the collection overload, for varargs callers.
            for (Prescription.PrescriptionMedicine medicine : items) {
                add(medicine);
            }
        }

        @Override
        public void remove(Prescription.PrescriptionMedicine medicine) {
            // Drops the removed name's own entry, then strips that name from every remaining
            // medicine's list, so its former partners lose the conflict warning.
            super.remove(medicine);
            conflictMap.remove(medicine.getMedicineName());
            for (int i = 0; i < getCount(); i++) {
                String name = getItem(i).getMedicineName();
                conflictMap.get(name).remove(medicine.getMedicineName());
            }
            if (removeListener != null) {
                removeListener.onItemRemoved();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag, so every listener is set again on each
            // bind to capture the medicine at this position; a reused row would otherwise edit the
            // medicine it showed before.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_medicine_add_china, parent, false);
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.tvMedicineName);
                holder.limitText = convertView.findViewById(R.id.tvMedicineLimit);
                holder.conflictsText = convertView.findViewById(R.id.tvConflicts);
                holder.poisonText = convertView.findViewById(R.id.tvIsPosison);
                holder.removeButton = convertView.findViewById(R.id.remove);
                holder.numberInput = convertView.findViewById(R.id.ndvMedicineNum);
                holder.unitText = convertView.findViewById(R.id.tvUnit);
                holder.specaDescLayout = convertView.findViewById(R.id.llSpeciaDesc);
                holder.specaDescText = convertView.findViewById(R.id.tvSpeciaDesc);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Prescription.PrescriptionMedicine medicine = getItem(position);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(medicine);
                }
            });
            holder.numberInput.setOnNumberDecimalChangeListener(new NumberDecimalView.OnNumberDecimalChangeListener() {
                @Override
                public void onNumberDecimalChanged(float number) {
                    // Dose edits write straight into the medicine object and update only this
                    // row's limit label, without a full list refresh.
                    medicine.setMedicineNum(number);
                    holder.limitText.setVisibility(medicine.getMedicineLimit() > 0 && number > medicine.getMedicineLimit() ? View.VISIBLE : View.GONE);
                }
            });
            holder.specaDescLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomListDialog dialog = new BottomListDialog(getContext(), getContext().getString(R.string.specia_desc));
                    dialog.addItems(specaDescs);
                    dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                        @Override
                        public void onSelected(int position, String content) {
                            // 选中最后一项时清空特殊说明
                            medicine.setSpeciaDesc(position == specaDescs.length - 1 ? "" : content);
                            // Redraws the list so the row shows the new description.
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            });
            String name = medicine.getMedicineName();
            // Example: position 0, name "X", specification "5g" gives "1、X（5g）"; an empty
            // specification drops the bracket part.
            holder.nameText.setText((position + 1) + "、" + name
                    + (TextUtils.isEmpty(medicine.getSpecification()) ? "" : "（" + medicine.getSpecification() + "）"));
            holder.limitText.setVisibility(medicine.getMedicineLimit() > 0 && medicine.getMedicineNum() > medicine.getMedicineLimit() ? View.VISIBLE : View.GONE);
            List<String> anotherList = conflictMap.get(name);
            // The conflict label appears whenever this medicine's conflict list is non-empty.
            holder.conflictsText.setVisibility(anotherList.isEmpty() ? View.GONE : View.VISIBLE);
            holder.poisonText.setVisibility(medicine.isPosison() ? View.VISIBLE : View.GONE);
            holder.numberInput.setNumberDecimal(medicine.getMedicineNum());
            holder.unitText.setText(medicine.getUnit());
            holder.specaDescText.setText(medicine.getSpeciaDesc());

            return convertView;
        }

        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        private class ViewHolder {
            TextView nameText, limitText, conflictsText, poisonText;
            ImageView removeButton;
            NumberDecimalView numberInput;
            TextView unitText;
            View specaDescLayout;
            TextView specaDescText;
        }

        /**
         * Fired after remove and clear so the activity can hide the form and usage section when
         * the list empties.
         */
        public interface OnItemRemoveListener {
            void onItemRemoved();
        }

    }

}
