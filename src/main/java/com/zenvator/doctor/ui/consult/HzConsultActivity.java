/*
 * Collects a description and books a consultation with several doctors for one patient. initData
 * reads the patient id, business id and name from the launching intent, then starts two
 * independent requests. loadData prices the ids passed in the "doctorList" extra and fills the
 * doctor list and the total price. loadPatientInfo fills the patient header. The OK button sends
 * the description together with the doctor list returned by the price request, and on success it
 * returns RESULT_OK to the caller and closes.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.ConsultAddTask;
import com.zenvator.doctor.api2.ConsultationPriceTask;
import com.zenvator.doctor.api2.PatientDetailTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多方会诊-集体预约
 */

public class HzConsultActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView patientNameView;
    private TextView patientTypeView;
    private TextView attentionView;
    private TextView totalPriceView;
    private EditText descEdit;
    private Button okButton;

    private ListView doctorListView;
    private DoctorListAdapter doctorAdapter;
    /**
     * Starts empty and is replaced by the server's priced list in loadData. The submit button
     * sends whatever list this field holds at the moment of the click.
     */
    private List<Map<String,String>> doctorList = new ArrayList<>();
    /**
     * Read from intent extras in initData and passed unchanged to the submit request.
     */
    private String bizId;
    private String uid;

    /**
     * 获取患者信息
     */
    private void loadPatientInfo() {
        // The request parameters are set before the callback and the execute call; the callback
        // only updates views.
        PatientDetailTask task = new PatientDetailTask(this);
        task.requestPatientDetail(uid);
        task.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
            @Override
            public void onSuccess(String code, String msg, PatientInfo data) {
                UserConfig config = getUserManager();
                // 显示患者信息
                String avatar = config.getDownloadUrl(data.getPatientId(), 0, data.getAvatar());
                ImageLoader.displayImage(avatarView, avatar, R.drawable.yb_default_patient);
                patientNameView.setText(data.getPatientName());
                // 显示患者服务类型
                if (!TextUtils.isEmpty(data.getRelation())) {
                    String type = DeviceUtils.getArrayItem(HzConsultActivity.this,
                            R.array.yb_vip_service_type, DeviceUtils.parseInt(data.getRelation(), -1));
                    patientTypeView.setText(type);
                    patientTypeView.setVisibility(View.VISIBLE);
                } else {
                    patientTypeView.setVisibility(View.GONE);
                }
                // 是否关注
                attentionView.setVisibility("1".equals(data.getAttention())?View.VISIBLE:View.GONE);
            }

            // On failure the header keeps the name that initData set from the intent.
            @Override
            public void onFailure(String code, String msg, int failureType) {

            }
        });
        task.executeWithProgress(true);

    }

    private void loadData() {
        ConsultationPriceTask task = new ConsultationPriceTask(this);
        // The serializable extra is passed as a raw list to the price query.
        task.putDoctorIds((List) getIntent().getSerializableExtra("doctorList"));
        task.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {
            @Override
            public void onFailure(String code, String msg, int failureType) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, Map<String, Object> data) {
                // Clears the old list object, then points the field at the list from the response.
                // From then on, submits use the server's entries rather than the intent's ids.
                doctorList.clear();
                doctorList = (List<Map<String, String>>) data.get("groupDoctorList");
                // The adapter keeps its own copy of the rows, so it must be cleared and refilled;
                // swapping the field alone would not change what is shown.
                doctorAdapter.clear();
                doctorAdapter.addAll(doctorList);
                // 显示会诊总价
                String totalPriceText = DeviceUtils.getPriceText(HzConsultActivity.this, data.get("totlePrice").toString(),
                        R.string.yb_param_yuan);
                totalPriceView.setText(totalPriceText);
            }
        });
        task.executeWithProgress(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hz_consult;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        bizId = intent.getStringExtra("bizId");
        uid = intent.getStringExtra("uid");
        patientNameView.setText(intent.getStringExtra("name"));

        // 设置adapter
        doctorAdapter = new DoctorListAdapter(this);
        doctorListView.setAdapter(doctorAdapter);
        // doctorList is still empty here, so rows appear only once loadData succeeds.
        doctorAdapter.addAll(doctorList);

        // The two requests run independently and neither waits for the other.
        loadData();
        loadPatientInfo();
    }

    @Override
    protected void initEvents() {

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of whitespace counts as empty and is rejected with a toast
                // before any request is made.
                String desc = descEdit.getText().toString().trim();
                if (TextUtils.isEmpty(desc)) {
                    showShortToast(R.string.patient_describe_not_null_toast);
                } else {
                    final ConsultAddTask task = new ConsultAddTask(view.getContext());
                    // Sends the description together with the doctor list currently stored in
                    // doctorList.
                    task.submitConsult(uid, desc, doctorList, bizId);
                    task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                        @Override
                        public void onFailure(String code, String msg, int failureType) {
                            showShortToastText(msg);
                        }

                        @Override
                        public void onSuccess(String code, String msg, Void data) {
                            showShortToastText(msg);
                            // RESULT_OK tells the calling screen that the booking was submitted.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    task.executeWithProgress(true);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.consult_meet_book, true);
        avatarView = (ImageView) findViewById(R.id.iv_icon);
        patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        patientTypeView = (TextView) findViewById(R.id.tv_patient_type);
        attentionView = (TextView) findViewById(R.id.tv_patient_attention);
        totalPriceView = (TextView) findViewById(R.id.tv_total_view);
        descEdit = (EditText) findViewById(R.id.et_desc);
        // The hint is the input-limit string filled with "100"; this class does not check the
        // length.
        descEdit.setHint(getString(R.string.yb_input_limit_param, "100"));
        okButton = (Button) findViewById(R.id.btn_ok);
        doctorListView = (ListView) findViewById(R.id.lv_hz_doctor);
    }

    /**
     * Each row is one map from the price response, showing its "doctorName" and its "hzPrice"
     * formatted with the yuan unit.
     */
    private static class DoctorListAdapter extends ArrayAdapter<Map<String, String>> {

        private LayoutInflater inflater;

        private DoctorListAdapter(Context context) {
            super(context, R.layout.item_consult_form);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            DoctorViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag. The auto-layout pass runs
            // only on freshly inflated rows.
            if (convertView == null) {
                holder = new DoctorViewHolder();
                view = inflater.inflate(R.layout.item_consult_form, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.priceView = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(holder);
                AutoLayoutUtils.layoutView(view);
            } else {
                view = convertView;
                holder = (DoctorViewHolder) view.getTag();
            }

            Map<String, String> doctor = getItem(position);
            holder.nameView.setText(doctor.get("doctorName"));
            String price = DeviceUtils.getPriceText(getContext(), doctor.get("hzPrice"), R.string.yb_param_yuan);
            holder.priceView.setText(price);

            return view;
        }

        private class DoctorViewHolder {
            TextView nameView;
            TextView priceView;
        }

    }
}
