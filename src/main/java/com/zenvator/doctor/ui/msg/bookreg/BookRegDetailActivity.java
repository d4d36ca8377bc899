/*
 * Shows one registration appointment. The AppointmentInfo passed as "model" is bound at once; the
 * full record is then fetched by id and bound again with the server copy. The health record button
 * checks the patient with the server first and opens HealthRecordHomeActivity only on success.
 */
package com.zenvator.doctor.ui.msg.bookreg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.RecordDetailTask;
import com.zenvator.doctor.api2.PatientCheckRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.AppointmentInfo;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;

public class BookRegDetailActivity extends BaseActivity {
    private TextView tvHealthRecord,tvPatientName,tvDoctorName,tvBookTime,tvSeqNumber,tvBookType,tvBookPlace,tvPrice,tvMedicalCardLabel,tvBookOrderNo;
    private LinearLayout llMedicalCard;

    private AppointmentInfo appointmentInfo;

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_yygh, true);
        // The title bar's right text view is reused as the health record button.
        tvHealthRecord = findViewById(R.id.tvRight);
        tvHealthRecord.setText(R.string.yb_health_record);
        tvHealthRecord.setVisibility(View.VISIBLE);
        tvPatientName = findViewById(R.id.tv_patient_name);
        tvDoctorName = findViewById(R.id.tv_doctor_name);
        tvBookTime = findViewById(R.id.tv_book_time);
        tvSeqNumber = findViewById(R.id.tv_seq_number);
        tvBookType = findViewById(R.id.tv_book_type);
        tvBookPlace = findViewById(R.id.tv_book_place);
        tvPrice = findViewById(R.id.tv_price);
        tvMedicalCardLabel = findViewById(R.id.tv_medical_card_label);
        TextView tvMedicalCard = findViewById(R.id.tv_medical_card);
        tvBookOrderNo = findViewById(R.id.tv_book_order_no);
        llMedicalCard = findViewById(R.id.ll_medical_card);
    }

    @Override
    protected void initEvents() {
        tvHealthRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PatientCheckRequest request = new PatientCheckRequest(view.getContext());
                // appointmentInfo is read at click time, so once loadBookDetail succeeds the
                // server copy's patient id is used.
                request.checkIsPatient(appointmentInfo.getPatientId());
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String errCode, String errMsg, int resultCode) {
                        showShortToastText(errMsg);
                    }

                    @Override
                    public void onSuccess(String code, String msg, Void v) {
                        Intent intent = new Intent(BookRegDetailActivity.this, HealthRecordHomeActivity.class);
                        intent.putExtra("patientId", appointmentInfo.getPatientId());
                        startActivity(intent);
                    }
                });
                request.executeWithProgress(true);
            }
        });
    }

    @Override
    protected void initData() {
        tvMedicalCardLabel.setText(R.string.yb_identity_card_no_colon);
        Intent intent = getIntent();
        // The "model" extra must be an AppointmentInfo with its id set; callers may send one with
        // only a few fields filled.
        appointmentInfo = (AppointmentInfo) intent.getSerializableExtra("model");
        // Binding the partial data first keeps the screen filled while the full record loads.
        bindDetail();
        loadBookDetail();
    }

    private void loadBookDetail() {
        RecordDetailTask task = new RecordDetailTask(this);
        task.setRecordId(appointmentInfo.getId());
        task.setCallback(new ApiRequest.RequestCallback2<Object>() {
            @Override
            public void onFailure(String errCode, String errMsg, int resultCode) {
                showShortToastText(errMsg);
            }

            @Override
            public void onSuccess(String code, String msg, Object o) {
                // The callback is typed Object, so the server result is cast to AppointmentInfo
                // and replaces the local copy; on failure the first values stay.
                appointmentInfo = (AppointmentInfo) o;
                bindDetail();
            }
        });
        task.executeWithProgress(true);
    }

    private void bindDetail() {
        tvDoctorName.setText(appointmentInfo.getDoctorName());
        // The booking time is written only when a treat date exists; it is formatted together with
        // the time limit.
        if (!TextUtils.isEmpty(appointmentInfo.getTreatDate())) {
            String str = DateUtils.formatScheduleDate(this, appointmentInfo.getTreatDate(), appointmentInfo.getTimeLimit());
            tvBookTime.setText(str);
        }
        tvSeqNumber.setText(appointmentInfo.getSeqNumber());
        // Clinic name plus "-room" when a room is given: clinic "A" and room "3" give "A-3", an
        // empty room gives "A".
        tvBookType.setText(appointmentInfo.getClinicName() + (TextUtils.isEmpty(appointmentInfo.getRoomName()) ? "" : ("-" + appointmentInfo.getRoomName())));
        tvBookPlace.setText(appointmentInfo.getPlace());
        // The price is formatted through the yb_rmb_param string.
        tvPrice.setText(DeviceUtils.formatPrice(this, appointmentInfo.getPrice(), R.string.yb_rmb_param));
        tvPatientName.setText(appointmentInfo.getPatientName());
        // The medical card row is hidden on every bind.
        llMedicalCard.setVisibility(View.GONE);
        tvBookOrderNo.setText(appointmentInfo.getAppointNum());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_detail;
    }
}
