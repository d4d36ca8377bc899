/*
 * Shows a patient's profile, relation, ratings, remark and their first VIP service package, and
 * links to related screens. It first binds the PatientInfo passed in the intent. PatientDetailApi
 * then fetches fresh data, and on success the avatar is cached, the contact row in DBProvider is
 * inserted or updated, and the views are bound again. A push broadcast naming the same patient id
 * triggers the same reload. The remark editor returns its result through onActivityResult, which
 * updates this screen and passes the new remark back to the caller with the patient id.
 */
package com.zenvator.doctor.ui.consult;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.VipPackage;
import com.zenvator.doctor.api2.PatientDetailApi;
import com.zenvator.doctor.api2.SpecialRecordAddTask;
import com.zenvator.doctor.ui.center.MyBookHistoryActivity;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

public class PatientDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarImage;
    private TextView nameText;
    private TextView relationText;
    private TextView attentionText;
    private TextView groupText;
    private ProgressBar goodBar;
    private ProgressBar normalBar;
    private ProgressBar badBar;
    private LinearLayout remarkLayout;
    private TextView remarkText;
    private Button pushNoticeButton;
    private Button addCaseButton;
    private Button historyButton;

    private View vipServiceInfo;
    private LinearLayout vipExpandLayout;
    private ImageView vipIcon;
    private TextView vipNameText;
    private TextView vipTimeText;
    private TextView vipExpandText;
    private ImageView vipExpandIcon;
    private TextView vipValidTimeText;
    private LinearLayout vipInfoLayout;

    private boolean expanded = false;

    private PatientInfo patient;
    private TextView healthRecordButton;

    /**
     * One row of the VIP service details: the row container, plus the text views for the total and
     * the count found inside its first and second child groups.
     */
    private class ServiceRow {
        ViewGroup container;
        TextView totalText;
        TextView countText;
    }

    /**
     * Five rows; this size must match the five totals and counts built in bindVipService and the
     * five children read in initViews.
     */
    ServiceRow[] serviceRows = new ServiceRow[5];

    /**
     * Runs once with the intent's data and again after each successful reload, so every view it
     * touches is set on every call.
     */
    private void bindPatient() {
        UserConfig userConfig = getUserManager();
        String avatarPath = userConfig.getDownloadUrl(patient.getPatientId(), 0, patient.getAvatar());
        ImageLoader.loadImage(avatarImage, avatarPath, R.drawable.yb_default_patient);

        nameText.setText(patient.getPatientName());
        remarkText.setText(patient.getRemark());

        // Unparseable relations become -1. The values 0, 1, 2 and 5 give 0 (View.VISIBLE), and any
        // other value gives 8 (View.GONE).
        int relationIdx = DeviceUtils.parseInt(patient.getRelation(), -1);
        int relationVal = relationIdx == 0 || relationIdx == 1 || relationIdx == 2
                || relationIdx == 5 ? 0 : 8;
        String relation = DeviceUtils.getArrayItem(this, R.array.yb_vip_service_type, relationIdx);
        relationText.setVisibility(relationVal);
        relationText.setText(relation);


        // The relation label, history button, add-case button and health record link all share the
        // same visibility rule.
        historyButton.setVisibility(relationVal);
        addCaseButton.setVisibility(relationVal);
        healthRecordButton.setVisibility(relationVal);
        // Only the exact string "1" marks the patient as followed; null or any other value hides
        // the marker.
        attentionText.setVisibility("1".equals(patient.getAttention()) ? View.VISIBLE : View.GONE);

        groupText.setText(patient.getGroupName());
        groupText.setVisibility(TextUtils.isEmpty(patient.getGroupName()) ? View.GONE : View.VISIBLE);

        goodBar.setProgress(DeviceUtils.toInt(patient.getPositive()));
        normalBar.setProgress(DeviceUtils.toInt(patient.getModerate()));
        badBar.setProgress(DeviceUtils.toInt(patient.getNegative()));


        bindVipService();
    }

    private void bindVipService() {
        // getVipList() must not return null here. With an empty list the whole VIP section is
        // hidden, and with several packages only the first is shown.
        if (patient.getVipList().isEmpty()) {
            vipServiceInfo.setVisibility(View.GONE);
            return;
        }
        vipServiceInfo.setVisibility(View.VISIBLE);
        final VipPackage vipPackage = patient.getVipList().get(0);
        // only relation types 0, 1 and 2 show the service name and icon
        int serviceType = DeviceUtils.parseInt(patient.getRelation(), -1);
        // Relation types other than 0, 1 and 2 get a blank name and an INVISIBLE icon, which still
        // takes up its space in the layout.
        boolean isVip = (serviceType == 0 || serviceType == 1 || serviceType == 2);
        vipNameText.setText(isVip ? DeviceUtils.getArrayItem(this, R.array.yb_vip_service_type, serviceType) : "");
        vipIcon.setImageLevel(isVip ? serviceType : 0);
        vipIcon.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
        // Left days that are missing or unparseable count as 0. For example, "5" shows the
        // remaining-days text with 5, while "0", "-3" or "" show the expired text.
        int leftDays = DeviceUtils.parseInt(vipPackage.getLeftDays(), 0);
        if (leftDays > 0) {
            vipTimeText.setText(Html.fromHtml(getString(R.string.yb_surplus_colon, vipPackage.getLeftDays())));
        } else {
            vipTimeText.setText(Html.fromHtml(getString(R.string.yb_expired_html)));
        }
        vipValidTimeText.setText(getString(R.string.yb_start_to_end, vipPackage.getValidFrom(), vipPackage.getValidTo()));

        String[] totals = new String[]{
                vipPackage.getSzTotal(), vipPackage.getLyTotal(), vipPackage.getBrmzTotal(), vipPackage.getQymzTotal(), vipPackage.getHzTotal()
        };
        String[] counts = new String[]{
                vipPackage.getSzCount(), vipPackage.getLyCount(), vipPackage.getBrmzCount(), vipPackage.getQymzCount(), vipPackage.getHzCount()
        };

        // A row is hidden when its total parses to 0 or cannot be parsed; totals and counts are
        // shown through DeviceUtils.formatCount.
        for (int index = 0; index < serviceRows.length; index++) {
            int service = DeviceUtils.parseInt(totals[index], 0);
            serviceRows[index].container.setVisibility(service == 0 ? View.GONE : View.VISIBLE);

            serviceRows[index].totalText.setText(DeviceUtils.formatCount(this, totals[index]));
            serviceRows[index].countText.setText(DeviceUtils.formatCount(this, counts[index]));

        }
    }

    private BroadcastReceiver patientReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String patientId = intent.getStringExtra("patientId");
            // Broadcasts without a patient id, or for a different patient, are ignored.
            if (TextUtils.isEmpty(patientId))
                return;
            if (patientId.equals(patient.getPatientId())) {
                loadData();
            }
        }
    };

    @Override
    protected void initData() {
        // The "patient" extra must be present, because bindPatient and loadData dereference it
        // right away.
        patient = (PatientInfo) getIntent().getSerializableExtra("patient");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.push.vip");
        registerReceiver(patientReceiver, filter);
        // The intent's data is shown at once, and loadData then replaces it with server data.
        bindPatient();
        loadData();
    }

    private void showCaseManagerToast() {
        View view = getLayoutInflater().inflate(R.layout.toast_case_manager, null);
        TextView textView1 = (TextView) view.findViewById(R.id.toast_tv1);
        textView1.setText(R.string.my_case_manager_toast1);
        TextView textView2 = (TextView) view.findViewById(R.id.toast_tv2);
        textView2.setText(R.string.my_case_manager_toast2);

        Toast toast = new Toast(this);
        // Centred on screen, moved 10 pixels down, and shown with the long duration.
        toast.setGravity(Gravity.CENTER, 0, 10);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    private void savePatientToDb(PatientInfo patient) {
        ContentValues values = new ContentValues();
        // Looks up an existing contact row for this patient id to decide between insert and
        // update.
        Cursor cursor = getContentResolver().query(DBProvider.CONTACT_URI, null, "customer_id =?",
                new String[]{patient.getPatientId()}, null);

        values.put("name", patient.getPatientName());
        values.put("customer_id", patient.getPatientId());
        values.put("im_id", patient.getImid());
        // Every contact row written here gets type "0".
        values.put("type", "0");
        values.put("img", patient.getAvatar());
        values.put("rel", patient.getRelation());

        // A null or empty cursor means there is no row yet, so one is inserted. Otherwise every
        // row with this customer_id is updated with the same values.
        if (cursor == null || cursor.getCount() == 0) {
            getContentResolver().insert(DBProvider.CONTACT_URI, values);
        } else getContentResolver().update(DBProvider.CONTACT_URI, values, "customer_id =?",
                new String[]{patient.getPatientId()});

        if (cursor != null)
            cursor.close();
    }

    private void loadData() {
        PatientDetailApi api = new PatientDetailApi(this);
        api.setPatientId(patient.getPatientId());
        api.setCallback(new ApiRequest.RequestCallback2<PatientInfo>() {
            @Override
            public void onFailure(String apiTag, String failureMsg, int failureCode) {
                showShortToastText(failureMsg);
            }

            @Override
            public void onSuccess(String apiTag, String showMsg, PatientInfo dataObject) {
                patient = dataObject;
                UserConfig userConfig = getUserManager();
                userConfig.saveAvatarValue(patient.getPatientId(), patient.getAvatar());// 更新用户头像
                savePatientToDb(patient);// 保存数据库
                bindPatient();
            }
        });
        api.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {

        healthRecordButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        vipExpandLayout.setOnClickListener(this);
        pushNoticeButton.setOnClickListener(this);
        addCaseButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String remark = data.getStringExtra("remark");
            patient.setRemark(remark);
            remarkText.setText(remark);
            // The patient id is added so the caller knows which patient's remark changed.
            data.putExtra("id", patient.getPatientId());
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews.
        if (v == healthRecordButton) {

            Intent intent2Go = new Intent(this, HealthRecordHomeActivity.class);
            intent2Go.putExtra("patientId", patient.getPatientId());
            startActivity(intent2Go);
        } else if (v == avatarImage) {
            // The preview opens only when the patient has an avatar; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(patient.getAvatar())) {
                UserConfig userConfig = getUserManager();
                PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                intent.setPhotoPath(userConfig.getDownloadUrl(patient.getPatientId(), 0, patient.getAvatar()));
                startActivity(intent);
            }
        } else if (v == remarkLayout) {
            Intent intent = new Intent(this, AddRemarkActivity.class);
            intent.putExtra("patientId", patient.getPatientId());
            intent.putExtra("remark", patient.getRemark());
            startActivityForResult(intent, 0);
        } else if (v == vipExpandLayout) {
            // Each tap switches the arrow icon, the details panel and the label text together; the
            // panel starts collapsed because expanded starts false.
            expanded = !expanded;
            vipExpandIcon.setImageResource(expanded ? R.drawable.yb_arrow_up : R.drawable.yb_arrow_down);
            vipInfoLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
            vipExpandText.setText(expanded ? R.string.yb_unexpand : R.string.yb_expand);
        } else if (v == pushNoticeButton) {
            Intent intent = new Intent(this, SendPatientMsgActivity.class);
            intent.putExtra("patientId", patient.getPatientId());
            intent.putExtra("patientName", patient.getPatientName());
            intent.putExtra("patientAvatar", patient.getAvatar());
            startActivity(intent);
        } else if (v == addCaseButton) {
            // The case-manager toast appears only after the server accepts the record; failures
            // show the server message instead.
            SpecialRecordAddTask task = new SpecialRecordAddTask(this);
            task.addSpecialRecord(patient.getPatientId());
            task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onFailure(String apiTag, String failureMsg, int failureCode) {
                    showShortToastText(failureMsg);
                }

                @Override
                public void onSuccess(String apiTag, String showMsg, Void dataObject) {
                    showCaseManagerToast();
                }
            });
            task.executeWithProgress(true);
        } else if (v == historyButton) {
            Intent intent = new Intent(this, MyBookHistoryActivity.class);
            intent.putExtra("title", getString(R.string.patient_detail_interview_record));
            intent.putExtra("patientId", patient.getPatientId());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(patientReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.patient_detail, true);
        // The health record link is the title bar's right-hand text view, not a separate button.
        healthRecordButton = (TextView) findViewById(R.id.tvRight);
        healthRecordButton.setText(R.string.yb_health_record);
        avatarImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        relationText = (TextView) findViewById(R.id.tv_relation);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        groupText = (TextView) findViewById(R.id.tv_group);
        goodBar = (ProgressBar) findViewById(R.id.pb_good);
        normalBar = (ProgressBar) findViewById(R.id.pb_normal);
        badBar = (ProgressBar) findViewById(R.id.pb_bad);

        remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
        remarkText = (TextView) findViewById(R.id.tv_remark);

        pushNoticeButton = (Button) findViewById(R.id.btn_push_notice);
        addCaseButton = (Button) findViewById(R.id.btn_add_case);
        historyButton = (Button) findViewById(R.id.btn_mz_history);

        vipServiceInfo = findViewById(R.id.vip_service_info);
        vipExpandLayout = (LinearLayout) findViewById(R.id.ll_vip_service_control);
        vipIcon = (ImageView) findViewById(R.id.iv_vip_service_icon);
        vipNameText = (TextView) findViewById(R.id.tv_vip_service_name);
        vipTimeText = (TextView) findViewById(R.id.tv_vip_service_time);
        vipExpandText = (TextView) findViewById(R.id.tv_vip_service_expand);
        vipExpandIcon = (ImageView) findViewById(R.id.iv_vip_service_expand);
        vipValidTimeText = (TextView) findViewById(R.id.tv_vip_service_valid_time);
        vipInfoLayout = (LinearLayout) findViewById(R.id.ll_vip_service_info);

        // This local ViewGroup is looked up inside vipServiceInfo and hides the field of the same
        // name. Its first five children must each hold two groups whose second child is a
        // TextView.
        ViewGroup vipInfoLayout = (ViewGroup) vipServiceInfo.findViewById(R.id.ll_vip_service_info);
        for (int index = 0; index < 5; index++) {
            serviceRows[index] = new ServiceRow();
            serviceRows[index].container = (ViewGroup) vipInfoLayout.getChildAt(index);
            ViewGroup group = (ViewGroup) serviceRows[index].container.getChildAt(0);
            serviceRows[index].totalText = (TextView) group.getChildAt(1);
            group = (ViewGroup) serviceRows[index].container.getChildAt(1);
            serviceRows[index].countText = (TextView) group.getChildAt(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_detail;
    }
}
