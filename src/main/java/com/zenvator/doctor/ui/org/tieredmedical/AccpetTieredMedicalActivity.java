/*
 * Lets a doctor accept an incoming referral, passed in as a ReferralBooking, by choosing doctors,
 * a visit date and period, an optional exact time and a required intention note, then posting one
 * of two acceptance requests. The bookType extra decides which doctor rows initData shows and
 * which submit method the accept button calls. Each picker screen is started with its own request
 * code, and onActivityResult writes the chosen value into a field and its label. selectedTime is
 * shared by the date result, the time picker and both submit methods, and timeSelected records
 * whether an exact time replaced the period's start hour.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.picker.WheelTimePickerDialog;
import app.http.request.ApiRequest;
import app.util.DateUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.gradetreat.AcceptHosRefRequest;
import com.zenvator.doctor.gradetreat.AcceptOutPatRefRequest;
import com.zenvator.doctor.ui.consult.MZCalendarActivity;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;

import java.util.Calendar;

/**
 * 接受转诊
 * 接受转入
 */
public class AccpetTieredMedicalActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPatientName;//患者姓名
    private TextView tvPatientIdCard;//患者身份证号
    private TextView tvPatientCard;//患者就诊卡号
    private LinearLayout llDoctor;// 选择主责医生布局
    private TextView tvDoctor;//选择主责医生
    private LinearLayout llBedDoctor;//选择床位医生布局
    private TextView tvBedDoctor;//选择床位医生
    private LinearLayout llRecDoctor;
    private TextView tvRecDoctor;
    private TextView tvTitleNote;
    private LinearLayout llDate;//选择就诊时间
    private TextView tvDate;//就诊时间
    private LinearLayout llTime;//就诊时间
    private TextView tvTime;//就诊时间
    private LinearLayout llIntentionLabel;//转诊意图
    private LinearLayout llIntentionContent;
    private TextView tvIntentionDesc;
    private Button btnAccept;//接受按钮
    /**
     * Referral being accepted, read from the launching intent. initData dereferences it at once,
     * so the intent must carry it under "tieredMedicalBean".
     */
    private ReferralBooking tieredMedicalBean;
    /**
     * "10" takes the outpatient path with one receiving doctor, and "20" takes the inpatient path
     * with attending and bed doctors. With any other value the accept button does nothing.
     */
    private String bookType;
    private DoctorProfile attDoctor;//主责医生
    private DoctorProfile bedDoctor;//床位医生
    /**
     * Period code returned by the calendar. "1", "2" and "3" fix the start hour at 8, 12 and 17
     * and bound the time picker's hours. While it is null, before any date is chosen, the picker
     * offers hours 0 to 23.
     */
    private String timeLimit;//时间段
    /**
     * Appointment instant, built in two steps: the date result sets the day and the period start
     * hour, then the time picker may overwrite the hour and minute. Both submit paths refuse it
     * unless it is later than now.
     */
    private Calendar selectedTime = DateUtils.getCalendar();
    /**
     * True only after the time picker accepted a future hour and minute for the current date. It
     * is reset to false whenever a new date arrives.
     */
    private boolean timeSelected = false;
    /**
     * Receiving doctor, used only on the "10" path.
     */
    private DoctorProfile recDoctor;
    @Override
    protected void initViews() {
        setTitleRes(R.string.tiered_medical_accept,true);
        tvTitleNote = findViewById(R.id.tv_title_note);
        llDoctor = findViewById(R.id.ll_doctor);
        tvDoctor = findViewById(R.id.tv_doctor);
        llBedDoctor = findViewById(R.id.ll_bed_doctor);
        tvBedDoctor = findViewById(R.id.tv_bed_doctor);
        llRecDoctor = findViewById(R.id.ll_rec_doctor);
        tvRecDoctor = findViewById(R.id.tv_rec_doctor);

        tvTime = findViewById(R.id.tv_time);
        llIntentionLabel = findViewById(R.id.ll_intention_desc_label);
        llIntentionContent = findViewById(R.id.ll_intention_desc_content);
        tvIntentionDesc = findViewById(R.id.tv_intention_desc);
        tvPatientName = findViewById(R.id.tv_patient_name);
        tvPatientIdCard = findViewById(R.id.tv_patient_id_card);
        tvPatientCard = findViewById(R.id.tv_patient_card);
        tvDate = findViewById(R.id.tv_date);
        llDate = findViewById(R.id.ll_date);
        llTime = findViewById(R.id.ll_time);
        btnAccept = findViewById(R.id.btn_accpet);
    }

    @Override
    protected void initData() {
        // Fills views, so initViews must already have bound them.
        tieredMedicalBean = (ReferralBooking) getIntent().getSerializableExtra("tieredMedicalBean");
        bookType = getIntent().getStringExtra("intBookType");
        tvPatientName.setText(tieredMedicalBean.getPatientName());
        tvPatientIdCard.setText(tieredMedicalBean.getIdentityCard());
        tvPatientCard.setText(tieredMedicalBean.getPatientCard());
        // "10" hides the attending and bed doctor rows and shows the receiving doctor row, and
        // "20" does the reverse. Other values leave the layout's own visibility untouched.
        if("10".equals(bookType)){
            llBedDoctor.setVisibility(View.GONE);
            llDoctor.setVisibility(View.GONE);
            llRecDoctor.setVisibility(View.VISIBLE);
            tvTitleNote.setText(R.string.tiered_medical_detail_accpet_pat);
        }else if("20".equals(bookType)){
            llBedDoctor.setVisibility(View.VISIBLE);
            llDoctor.setVisibility(View.VISIBLE);
            llRecDoctor.setVisibility(View.GONE);
            tvTitleNote.setText(R.string.tiered_medical_detail_accpet_hos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accpet_tiered_medical;
    }

    @Override
    protected void initEvents() {
        llIntentionLabel.setOnClickListener(this);
        llDoctor.setOnClickListener(this);
        llBedDoctor.setOnClickListener(this);
        llRecDoctor.setOnClickListener(this);
        llDate.setOnClickListener(this);
        llTime.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑转诊意图
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // An empty note hides the content row instead of showing a blank box. The label row
            // stays clickable, so the editor can be reopened with the current text.
            String newContent = data.getStringExtra("content");
            if(TextUtils.isEmpty(newContent)){
                llIntentionContent.setVisibility(View.GONE);
            }else{
                llIntentionContent.setVisibility(View.VISIBLE);
            }
            tvIntentionDesc.setText(newContent);
        }
        // 选择主责医生
        else if (requestCode == 200 && resultCode == RESULT_OK) {
            // All three doctor pickers return the doctor under the same "doctor_bean" key, so only
            // the request code (200, 300 or 400) decides which field is filled.
            attDoctor = (DoctorProfile) data.getSerializableExtra("doctor_bean");
            tvDoctor.setText(attDoctor.getName());
        }
        // 选择床位医生
        else if (requestCode == 300 && resultCode == RESULT_OK) {
            bedDoctor = (DoctorProfile) data.getSerializableExtra("doctor_bean");
            tvBedDoctor.setText(bedDoctor.getName());
        }
        // 选择接收医生
        else if (requestCode == 400 && resultCode == RESULT_OK) {
            recDoctor = (DoctorProfile) data.getSerializableExtra("doctor_bean");
            tvRecDoctor.setText(recDoctor.getName());
        }
        // 选择就诊时间
        else if (requestCode == 500 && resultCode == RESULT_OK) {
            // Falls back to now if the calendar returned no millis. The period start hour then
            // replaces the returned hour, and minutes, seconds and milliseconds are zeroed. For
            // example, a day picked with timeLimit "2" becomes that day at 12:00:00.000. For an
            // unknown timeLimit, the returned hour is kept and the minutes are cleared.
            long timeIng = data.getLongExtra("timeMillis", System.currentTimeMillis());
            selectedTime.setTimeInMillis(timeIng);
            timeLimit = data.getStringExtra("timeLimit");
            if ("1".equals(timeLimit)) {
                selectedTime.set(Calendar.HOUR_OF_DAY,8);
            } else if ("2".equals(timeLimit)) {
                selectedTime.set(Calendar.HOUR_OF_DAY,12);
            } else if ("3".equals(timeLimit)) {
                selectedTime.set(Calendar.HOUR_OF_DAY,17);
            }
            //最小值
            selectedTime.set(Calendar.MINUTE,0);
            selectedTime.set(Calendar.SECOND,0);
            selectedTime.set(Calendar.MILLISECOND,0);
            // The label is built from the raw returned millis and the period code, not from
            // selectedTime.
            tvDate.setText(DateUtils.formatDateWithPeriod(this, timeIng, timeLimit));
            // Drops any time chosen for the previous date, so timeSelected never describes an hour
            // on another day.
            tvTime.setText("");
            timeSelected = false;
        }
    }

    @Override
    public void onClick(View v) {
        // 编辑转诊意图
        if (v == llIntentionLabel) {
            Intent intentionIntent = new Intent(this, CustomEditTextActivity.class);
            intentionIntent.putExtra("title", getString(R.string.tiered_medical_intention_desc));
            intentionIntent.putExtra("hint", getString(R.string.tiered_medical_intention_desc_input));
            // Passes the current note so the editor opens prefilled. The edited text returns under
            // request code 100.
            intentionIntent.putExtra("content", tvIntentionDesc.getText().toString());
            intentionIntent.putExtra("maxLength", 1000);
            startActivityForResult(intentionIntent, 100);
        }
        // 选择主责医生
        else if (v == llDoctor) {
            // The three doctor pickers send the same organisation, department and referring-doctor
            // extras from the referral. They differ only in title and request code.
            Intent doctorIntent = new Intent();
            doctorIntent.setClass(this, DoctorListActivity.class);
            doctorIntent.putExtra("from", "tieredMedical");
            doctorIntent.putExtra("orgId", tieredMedicalBean.getRecOrgId());
            doctorIntent.putExtra("roomId", tieredMedicalBean.getRecRoomId());
            doctorIntent.putExtra("doctorId", tieredMedicalBean.getRefDoctorId());
            doctorIntent.putExtra("title", getString(R.string.tiered_medical_detail_accpet_select_att_doctor_1));
            startActivityForResult(doctorIntent, 200);
        }
        // 选择床位医生
        else if (v == llBedDoctor) {
            Intent doctorIntent = new Intent();
            doctorIntent.setClass(this, DoctorListActivity.class);
            doctorIntent.putExtra("from", "tieredMedical");
            doctorIntent.putExtra("orgId", tieredMedicalBean.getRecOrgId());
            doctorIntent.putExtra("roomId", tieredMedicalBean.getRecRoomId());
            doctorIntent.putExtra("doctorId", tieredMedicalBean.getRefDoctorId());
            doctorIntent.putExtra("title", getString(R.string.tiered_medical_detail_accpet_select_bed_doctor_1));
            startActivityForResult(doctorIntent, 300);
        }
        //选择接收医生
        else if (v == llRecDoctor) {
            Intent doctorIntent = new Intent();
            doctorIntent.setClass(this, DoctorListActivity.class);
            doctorIntent.putExtra("from", "tieredMedical");
            doctorIntent.putExtra("orgId", tieredMedicalBean.getRecOrgId());
            doctorIntent.putExtra("roomId", tieredMedicalBean.getRecRoomId());
            doctorIntent.putExtra("doctorId", tieredMedicalBean.getRefDoctorId());
            doctorIntent.putExtra("title", getString(R.string.tiered_medical_detail_accpet_select_rec_doctor_1));
            startActivityForResult(doctorIntent, 400);
        }
        // 选择就诊时间
        else if (v == llDate) {
            Intent dateIntent = new Intent(this, MZCalendarActivity.class);
            // The calendar opens on the current selectedTime and answers with request code 500.
            dateIntent.putExtra("timeMillis", selectedTime.getTimeInMillis());
            dateIntent.putExtra("canClick", true);
            dateIntent.putExtra("title", getString(R.string.tiered_medical_select_medical_date));
            startActivityForResult(dateIntent, 500);
        }
        //选择时间
        else if (v == llTime) {
            // The time picker needs a chosen date and its timeLimit. The date label is the test,
            // because only the 500 result sets it.
            if (TextUtils.isEmpty(tvDate.getText().toString().trim())) {
                showShortToast(R.string.tiered_medical_detail_accpet_select_date);
                return;
            }
            showTimePicker();
        }
        // 接受按钮
        else if (v == btnAccept) {
            // Uses the same bookType switch as initData, so the submit path always matches the
            // visible doctor rows.
            if("10".equals(bookType)){
                submitRecAccept();
            }else if("20".equals(bookType)){
                submitHospitalAccept();
            }

        }
    }

    /**
     * 发送住院接受信息
     */
    private void submitHospitalAccept() {
        // Checks run in this order: attending doctor, bed doctor, date, future instant, intention
        // note. The first failure shows its toast and nothing is sent.
        if (attDoctor == null) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_att_doctor);
            return;
        }
        if (bedDoctor == null) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_bed_doctor);
            return;
        }
        String dateStr = tvDate.getText().toString().trim();
        if (TextUtils.isEmpty(dateStr)) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_date);
            return;
        }
        // Compares the full selectedTime with now. With no exact time picked, the period's start
        // hour must still be ahead: picking today with start 12:00 is refused at 13:05.
        if (System.currentTimeMillis() >= selectedTime.getTimeInMillis()) {
            showShortToast(R.string.before_date_toast);
            return;
        }
        String remark = tvIntentionDesc.getText().toString();
        if (TextUtils.isEmpty(remark)) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_intention);
            return;
        }
        // The exact time, if chosen, is already folded into selectedTime, so this one string
        // carries both date and time.
        String dateTimeStr = DateUtils.formatCompact(selectedTime.getTimeInMillis());
        AcceptHosRefRequest hosRequest = new AcceptHosRefRequest(this);
        // timeSelected is sent as "1" or "0" so the server can tell an exact time from a period
        // start.
        hosRequest.setAcceptHosParams(tieredMedicalBean.getRefId(), attDoctor.getId(), bedDoctor.getId(), remark, dateTimeStr,timeSelected?"1":"0");
        hosRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int castTime) {
                showShortToastText(errorMsg);
            }
            @Override
            public void onSuccess(String errorCode, String successMsg, Void data) {
                showShortToastText(successMsg);
                // RESULT_OK tells the caller the referral changed. On failure the screen stays
                // open showing the server message, and the choices are kept.
                setResult(RESULT_OK);
                finish();
            }
        });
        hosRequest.executeWithProgress(true);
    }

    /**
     * 发送门诊接受信息
     */
    private void submitRecAccept(){
        // Uses the same checks as the inpatient path but needs only the receiving doctor. Here
        // timeSelected is passed as a boolean.
        if (recDoctor == null) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_rec_doctor);
            return;
        }

        String dateStr = tvDate.getText().toString().trim();
        if (TextUtils.isEmpty(dateStr)) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_date);
            return;
        }
        if (System.currentTimeMillis() >= selectedTime.getTimeInMillis()) {
            showShortToast(R.string.before_date_toast);
            return;
        }

        String remark = tvIntentionDesc.getText().toString();
        if (TextUtils.isEmpty(remark)) {
            showShortToast(R.string.tiered_medical_detail_accpet_select_intention);
            return;
        }
        String dateTimeStr = DateUtils.formatCompact(selectedTime.getTimeInMillis());

        AcceptOutPatRefRequest request = new AcceptOutPatRefRequest(this);
        request.setAcceptOutPatParams(tieredMedicalBean.getRefId(),recDoctor.getId(),remark,dateTimeStr,timeSelected);
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String errorCode, String errorMsg, int castTime) {
                showShortToastText(errorMsg);
            }
            @Override
            public void onSuccess(String errorCode, String successMsg, Void data) {
                showShortToastText(successMsg);
                setResult(RESULT_OK);
                finish();
            }
        });
        request.executeWithProgress(true);
    }

    private void showTimePicker() {
        // These defaults allow the whole day and apply when timeLimit is unset or unknown.
        int startHour = 0;
        int endHour = 23;
        int maxMinute = 59;
        if ("1".equals(timeLimit)) {
            startHour = 8;
            endHour = 11;
            maxMinute = 59;
        } else if ("2".equals(timeLimit)) {
            startHour = 12;
            endHour = 16;
            maxMinute = 59;
        } else if ("3".equals(timeLimit)) {
            startHour = 17;
            endHour = 20;
            maxMinute = 0;
        }
        // The wheel starts at selectedTime's current hour and minute. After a date pick this is
        // the period start, for example 17:00 for "3".
        WheelTimePickerDialog.showTimePicker(this, startHour, endHour, maxMinute,
                selectedTime.get(Calendar.HOUR_OF_DAY), selectedTime.get(Calendar.MINUTE),
                new WheelTimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int hour, int minute) {
                        // The old values are saved so a past time can be rolled back. The new hour
                        // and minute are applied, and if the result is not after now they are
                        // restored along with the previous timeSelected, which keeps the last
                        // valid choice.
                        int oldHour = selectedTime.get(Calendar.HOUR_OF_DAY);
                        int oldMinute = selectedTime.get(Calendar.MINUTE);
                        boolean oldSelected = timeSelected;
                        selectedTime.set(Calendar.HOUR_OF_DAY, hour);
                        selectedTime.set(Calendar.MINUTE, minute);
                        if (System.currentTimeMillis() < selectedTime.getTimeInMillis()) {
                            tvTime.setText(DateUtils.formatTimeOfDay(selectedTime.getTimeInMillis()));
                            timeSelected = true;
                        } else {
                            selectedTime.set(Calendar.HOUR_OF_DAY, oldHour);
                            selectedTime.set(Calendar.MINUTE, oldMinute);
                            showShortToast(R.string.before_date_toast);
                            timeSelected = oldSelected;
                        }
                    }
                });
    }
}
