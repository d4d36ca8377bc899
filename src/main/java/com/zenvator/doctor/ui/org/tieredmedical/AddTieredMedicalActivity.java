/*
 * Collects the data for a new referral and posts it with GradeTreatStartRequest: patient,
 * referring and receiving organisations, receiving department name, intention type and a required
 * note. Each choice comes from a child screen started with request codes 0 to 3, or from a bottom
 * list dialog for the intention. The choices are kept in fields or in the labels themselves.
 * submitAddTieredMedical reads the department and note back from their TextViews, so those labels
 * hold the submitted values. The department picker opens only after an organisation result has
 * supplied recOrgId.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.picker.BottomListDialog;
import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.gradetreat.GradeTreatStartRequest;

/**
 * 新增转诊
 */
public class AddTieredMedicalActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llPatientName;// 选择患者布局
    private TextView tvPatientName;// 患者姓名
    private LinearLayout llOrgName;// 转诊机构布局
    private LinearLayout llRoomName;// 接诊科室布局
    private LinearLayout llIntention;// 转诊意图布局
    private LinearLayout llDesc;// 备注布局
    private LinearLayout llOrgContent;
    private TextView tvRefOrgName;// 转出机构
    private TextView tvRecOrgName;// 转入机构
    private TextView tvRoomName;// 接诊科室
    private TextView tvIntention;// 转诊意图
    private LinearLayout llDescContent;
    private TextView tvDesc;// 备注
    private Button btnSend;// 新增按钮
    private PatientInfo selectedPatient;// 选择患者
    /**
     * Holds the dialog's position argument as a string. It stays empty until a choice is made,
     * which blocks submission.
     */
    private String intentionType;// 转诊意图类型
    /**
     * platId, orgId, orgShortName, recOrgId and recOrgName all come from the single organisation
     * result with code 1. orgShortName is shown on the referring label and recOrgName on the
     * receiving label.
     */
    private String platId;
    private String orgId;
    private String orgShortName;
    private String recOrgId;
    private String recOrgName;

    @Override
    protected void initViews() {
        setTitleRes(R.string.new_tiered_medical,true);
        llPatientName = findViewById(R.id.llayout_patient_name);
        tvPatientName = findViewById(R.id.tv_patient_name);
        llOrgName = findViewById(R.id.llayout_org_name);
        llRoomName = findViewById(R.id.llayout_room_name);
        llIntention = findViewById(R.id.llayout_intention);
        llDesc = findViewById(R.id.llayout_desc);
        llOrgContent = findViewById(R.id.llayout_org_content);
        tvRefOrgName = findViewById(R.id.tv_ref_org_name);
        tvRecOrgName = findViewById(R.id.tv_rec_org_name);
        tvRoomName = findViewById(R.id.tv_room_name);
        tvIntention = findViewById(R.id.tv_intention);
        llDescContent = findViewById(R.id.llayout_desc_content);
        tvDesc = findViewById(R.id.tv_desc);
        btnSend = findViewById(R.id.btn_send);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_tiered_medical;
    }

    @Override
    protected void initEvents() {
        llPatientName.setOnClickListener(this);
        llOrgName.setOnClickListener(this);
        llRoomName.setOnClickListener(this);
        llIntention.setOnClickListener(this);
        llDesc.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so earlier selections survive backing out of a picker.
        if (resultCode == RESULT_OK) {
            // 选择就诊人
            if (requestCode == 0) {
                selectedPatient = (PatientInfo) data.getSerializableExtra("patient");
                tvPatientName.setText(selectedPatient.getPatientName());
            }
            // 选择转诊机构
            else if (requestCode == 1) {
                // The organisation detail row appears only once an organisation result has
                // arrived.
                llOrgContent.setVisibility(View.VISIBLE);
                platId = data.getStringExtra("platId");
                orgId = data.getStringExtra("orgId");
                orgShortName = data.getStringExtra("orgShortName");
                recOrgId = data.getStringExtra("recOrgId");
                recOrgName = data.getStringExtra("recOrgName");
                tvRefOrgName.setText(getString(R.string.tiered_medical_ref_org) + orgShortName);
                tvRecOrgName.setText(getString(R.string.tiered_medical_rec_org)+ recOrgName);
            }
            //选择接诊科室
            else if (requestCode == 2){
                // Only the department name is kept. It is submitted as text, and no department id
                // is stored.
                String roomName = data.getStringExtra("roomName");
                tvRoomName.setText(roomName);
            }
            //编辑备注
            else if (requestCode == 3){
                String descContent = data.getStringExtra("content");
                if(TextUtils.isEmpty(descContent)){
                    llDescContent.setVisibility(View.GONE);
                }else{
                    llDescContent.setVisibility(View.VISIBLE);
                }
                // An empty note hides the content row but still clears the label, so submission
                // then reports the note as missing.
                tvDesc.setText(descContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 选择就诊人
        if (v == llPatientName) {
            Intent intent = new Intent(this, PatientTypeListActivity.class);
            startActivityForResult(intent, 0);
        }
        // 选择转诊机构
        else if (v == llOrgName) {
            Intent intent = new Intent(this, SelectRefOrgActivity.class);
            startActivityForResult(intent, 1);
        }
        // 选择接诊科室
        else if (v == llRoomName) {
            // The department list is tied to the receiving organisation, so recOrgId must be set
            // first. The current department name is passed along as "room".
            if(TextUtils.isEmpty(recOrgId)){
                showShortToast(R.string.tiered_medical_select_ref_org);
                return;
            }
            Intent intent = new Intent(this, SelectRecRoomActivity.class);
            intent.putExtra("orgId",recOrgId);
            intent.putExtra("room", tvRoomName.getText().toString());
            startActivityForResult(intent, 2);
        }
        // 选择转诊意图
        else if (v == llIntention) {
            // Two items are registered, with ids 10 and 20 and their labels. The selection
            // callback stores its position argument and shows the chosen text.
            BottomListDialog bottomListDialog = new BottomListDialog(AddTieredMedicalActivity.this, getString(R.string.tiered_medical_select_intention));
            bottomListDialog.addItemRes(10, R.string.text_tiered_medical_type_10);
            bottomListDialog.addItemRes(20, R.string.text_tiered_medical_type_20);
            bottomListDialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int position, String text) {
                    intentionType = String.valueOf(position);
                    tvIntention.setText(text);
                }
            });
            bottomListDialog.show();
        }
        // 编辑备注
        else if (v == llDesc) {
            Intent descIntent = new Intent(this, CustomEditTextActivity.class);
            descIntent.putExtra("title", getString(R.string.tiered_medical_desc));
            descIntent.putExtra("hint", getString(R.string.tiered_medical_desc_hint));
            descIntent.putExtra("content", tvDesc.getText().toString());
            descIntent.putExtra("maxLength",1000);
            startActivityForResult(descIntent, 3);
        }
        // 新增按钮
        else if (v == btnSend) {
            submitAddTieredMedical();
        }
    }

    /**
     * Validation order is patient, organisation, department, intention, note. The first gap shows
     * its toast and stops the submit.
     */
    private void submitAddTieredMedical() {
        if (selectedPatient == null) {
            showShortToast(R.string.medical_patient_select_please);
            return;
        }
        if(TextUtils.isEmpty(orgId)){
            showShortToast(R.string.tiered_medical_select_ref_org);
            return;
        }
        if(TextUtils.isEmpty(tvRoomName.getText().toString())){
            showShortToast(R.string.tiered_medical_enter_room);
            return;
        }
        if (TextUtils.isEmpty(intentionType)) {
            showShortToast(R.string.tiered_medical_select_intention_please);
            return;
        }
        if (TextUtils.isEmpty(tvDesc.getText().toString())) {
            // The note's hint string doubles as the missing-note message.
            showShortToast(R.string.tiered_medical_desc_hint);
            return;
        }
        GradeTreatStartRequest request = new GradeTreatStartRequest(this);
        // Department and note are taken straight from their labels. The patient contributes only
        // its id.
        request.addParams(platId,selectedPatient.getPatientId(),orgId,recOrgId,tvRoomName.getText().toString(),intentionType,tvDesc.getText().toString());
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int castTime) {
                showShortToastText(errorMsg);
            }

            @Override
            public void onSuccess(String errorCode, String successMsg, Void data) {
                showShortToastText(successMsg);
                // RESULT_OK tells the caller a referral was created. On failure the form stays
                // filled so it can be resent.
                setResult(RESULT_OK);
                finish();
            }
        });
        request.executeWithProgress(true);
    }

}
