/*
 * Shows one prescription read from the "presc" extra, first from that local copy and then from the
 * server's detail, with optional use and preview buttons. initData needs the views from initViews,
 * and initEvents reads prescription, so initData must run before initEvents. For type 1 the screen
 * shows the extra chinaView section and uses a different row layout. Type 1 also needs a
 * successful server preview before the use button will return the prescription. Use hands back the
 * current prescription under "presc" with RESULT_OK.
 */
package com.zenvator.doctor.ui.presc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.prescription.PrescriptionDetailApi;
import com.zenvator.doctor.prescription.PrescriptionPrepApi;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;

public class PrescInfoActivity extends BaseActivity {
    private Prescription prescription;
    /**
     * Rebuilt whenever the prescription type changes, because the row layout is fixed when the
     * adapter is constructed.
     */
    private MedicineListAdapter medicineAdapter;

    private TextView adviceText;
    private ListView medicineListView;

    private View chinaView;
    private TextView formText;
    private TextView prescNumText;
    private View dayTimesLayout;
    private TextView dayTimesText;
    private TextView usageText;
    /**
     * bizId and patientId come from the launch intent and are used only by the preview request.
     */
    private String bizId;
    private String patientId;
    /**
     * Labels from presc_forms_array, indexed in refreshView by the prescription's medicine form.
     */
    private String[] formNames;
    /**
     * Starts true and becomes false after a successful preview. While it is true, the use button
     * refuses a type 1 prescription.
     */
    private boolean previewed = true;

    private LinearLayout buttonLayout;
    private Button previewButton;
    private Button useButton;

    /**
     * Sends the current prescription with bizId and patientId to the preview API. On success it
     * clears previewed and opens the returned HTML in LoadUrlActivity; on failure it shows the
     * response text. A failed request leaves previewed unchanged, so use stays blocked.
     */
    private void requestPreview() {
        PrescriptionPrepApi prepApi = new PrescriptionPrepApi(this);
        prepApi.setPrescIdAndPatient(bizId, patientId);
        prepApi.addPrescription(prescription);
        prepApi.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onFailure(String requestId, String response, int errorCode) {
                showShortToastText(response);
            }

            @Override
            public void onSuccess(String requestId, String response, String object) {
                previewed = false;
                // 显示预览效果
                Intent prescIntent = new Intent(PrescInfoActivity.this, LoadUrlActivity.class);
                prescIntent.putExtra("htmlData", object);
                startActivity(prescIntent);
            }

        });
        prepApi.executeWithProgress(true);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        prescription = (Prescription) intent.getSerializableExtra("presc");
        boolean showButton = intent.getBooleanExtra("show_button", false);
        patientId = intent.getStringExtra("patientId");
        bizId = intent.getStringExtra("bizId");
        if (showButton) {
            buttonLayout.setVisibility(View.VISIBLE);
            if (1 == prescription.getPrescType()) {
                previewButton.setVisibility(View.VISIBLE);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        medicineAdapter = new MedicineListAdapter(this, prescription.getPrescType());
        medicineListView.setAdapter(medicineAdapter);
        // Type 1 rows get a 1-unit scaled divider over a yb_line background; other types get a
        // 30-unit scaled gap over a transparent background.
        medicineListView.setDividerHeight(AutoLayoutUtils.scaleWidth(this, 1 == prescription
                .getPrescType() ? 1 : 30));
        medicineListView.setBackgroundResource(1 == prescription
                .getPrescType() ? R.color.yb_line : android.R.color.transparent);

        // 填入医嘱和药品列表
        refreshView();
        // The detail request uses the id from the extra, and a successful answer replaces
        // prescription entirely.
        PrescriptionDetailApi detailApi = new PrescriptionDetailApi(this);
        detailApi.setPrescriptionId(prescription.getPrescId());
        detailApi.setCallback(new ApiRequest.RequestCallback2<Prescription>() {
            @Override
            public void onFailure(String requestId, String response, int errorCode) {
                showShortToastText(response);
            }

            @Override
            public void onSuccess(String requestId, String response, Prescription object) {
                // The row layout depends on the type, so a server type that differs from the local
                // one needs a new adapter and new list styling before the refresh.
                if (object.getPrescType() != prescription.getPrescType()) {
                    medicineAdapter = new MedicineListAdapter(PrescInfoActivity.this, object.getPrescType());
                    medicineListView.setAdapter(medicineAdapter);
                    medicineListView.setDividerHeight(AutoLayoutUtils.scaleWidth(PrescInfoActivity
                        .this, 1 == object.getPrescType() ? 1 : 30));
                    medicineListView.setBackgroundResource(1 == object
                            .getPrescType() ? R.color.yb_line : android.R.color.transparent);
                }
                prescription = object;
                refreshView();
            }

        });
        detailApi.executeWithProgress(true);
    }

    /**
     * Clears and refills the list from prescription, so calling it again after the server answers
     * leaves no stale rows. The type 1 section fills form, count, daily times and usage, and hides
     * the daily-times row when that text is empty. getMedicineForm must be a valid index into
     * formNames.
     */
    private void refreshView() {
        adviceText.setText(prescription.getDoctorAdvice());
        medicineAdapter.clear();
        medicineAdapter.addAll(prescription.getMedicineList());
        if (1 == prescription.getPrescType()) {
            chinaView.setVisibility(View.VISIBLE);
            formText.setText(formNames[prescription.getMedicineForm()]);
            prescNumText.setText(String.valueOf(prescription.getPrescNum()));
            dayTimesLayout.setVisibility(TextUtils.isEmpty(prescription.getDayTimes()) ? View
                    .GONE : View.VISIBLE);
            dayTimesText.setText(prescription.getDayTimes());
            usageText.setText(prescription.getUsage());
        } else {
            chinaView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type 1 prescription can be used only after a successful preview has cleared
                // previewed; other types return at once.
                if (1 == prescription.getPrescType() && previewed) {
                    showShortToast(R.string.presc_preview_use_toast);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("presc", prescription);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The preview listener is attached only for type 1, the same case in which initData can
        // show the button.
        if (1 == prescription.getPrescType()) {
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPreview();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_info;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_detail, true);
        adviceText = (TextView) findViewById(R.id.tvDoctorAdvice);
        medicineListView = (ListView) findViewById(R.id.lvMedicineList);
        chinaView = findViewById(R.id.llChinaView);
        formText = (TextView) findViewById(R.id.tvMedicineForm);
        prescNumText = (TextView) findViewById(R.id.tvPrescNum);
        dayTimesLayout = findViewById(R.id.llDayTimes);
        dayTimesText = (TextView) findViewById(R.id.tvDayTimes);
        usageText = (TextView) findViewById(R.id.tvUsage);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        previewButton = (Button) findViewById(R.id.btn_pre);
        useButton = (Button) findViewById(R.id.btn_use);

        formNames = getResources().getStringArray(R.array.presc_forms_array);
    }

    /**
     * getView inflates each row itself, using the layout chosen from the type given at
     * construction; super receives the same choice. A holder kept in the view's tag saves the view
     * lookups when a row is recycled. AutoLayoutUtils scaling runs only on newly inflated rows.
     */
    private static class MedicineListAdapter extends ArrayAdapter<Prescription.PrescriptionMedicine> {
        private int prescType;
        private LayoutInflater inflater;

        private MedicineListAdapter(Context context, int prescType) {
            super(context, prescType == 1 ?
                    R.layout.item_medicine_china : R.layout.item_medicine_west);
            inflater = LayoutInflater.from(context);
            this.prescType = prescType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MedicineViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(prescType == 1 ?
                        R.layout.item_medicine_china : R.layout.item_medicine_west, parent, false);
                holder = new MedicineViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvMedicineName);
                holder.numText = (TextView) convertView.findViewById(R.id.tvMedicineNum);
                holder.specialText = (TextView) convertView.findViewById(R.id.tvSpeciaDesc);
                holder.usageText = (TextView) convertView.findViewById(R.id.tvUsage);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (MedicineViewHolder) convertView.getTag();
            }

            Prescription.PrescriptionMedicine item = getItem(position);
            // 药品名称
            if (prescType == 1) {
                StringBuilder sb = new StringBuilder();

                // Example: position 2, name X and specification S give "3、X（S）"; an empty
                // specification drops the parentheses.
                sb.append(position + 1).append("、").append(item.getMedicineName())
                        .append(TextUtils.isEmpty(item.getSpecification()) ? "" : "（" + item
                                .getSpecification() + "）");

                // Appends a space and then one asterisk per conflict, so conflictNum 2 adds " **",
                // and zero or a negative count adds nothing.
                int conflictNum = item.getConflictsNum();
                if (conflictNum > 0) {
                    sb.append(' ');
                    for (int i = 0; i < conflictNum; i++) {
                        sb.append('*');
                    }
                }
                holder.nameText.setText(sb.toString());
                // 特殊说明
                String spedesc = item.getSpeciaDesc();
                if (TextUtils.isEmpty(spedesc)) {
                    holder.specialText.setVisibility(View.GONE);
                } else {
                    holder.specialText.setVisibility(View.VISIBLE);
                    holder.specialText.setText("（" + spedesc + "）");
                }

                // 中药数量
                holder.numText.setText("x" + DeviceUtils.formatNumber(item.getMedicineNum()) + item
                        .getUnit());
            } else {
                // position + 1 is evaluated as integer addition before string concatenation, so
                // row 0 reads "1、". The quantity below is cast to int, which truncates: 2.7 shows
                // as "x2".
                holder.nameText.setText(position + 1 + "、" + item.getMedicineName() + (TextUtils
                        .isEmpty(item.getSpecification()) ? "" : "（" + item.getSpecification() +
                        "）"));
                // 用法用量
                holder.usageText.setText(item.getUsage());
                // 西药数量单位为整数
                holder.numText.setText("x" + (int) item.getMedicineNum() + item.getUnit());
            }
            return convertView;
        }

        /**
         * Holds the row views found once per inflated row. specialText is filled only for type 1
         * rows, and usageText only for the other types.
         */
        private class MedicineViewHolder {

            TextView nameText;
            TextView numText;
            // 特殊说明
            TextView specialText;
            // 用法用量
            TextView usageText;
        }
    }
}
