/*
 * Shows one referral booking in detail. It starts from the ReferralBooking passed in the
 * "tieredMedicalBean" extra, then replaces it with a fresh copy fetched by loadDetail. Each
 * fetched copy goes through updateDetail, which syncs the stored message and sets the activity
 * result when the content changed, and then through refreshView, which hides every section and
 * re-shows the ones the booking's message code selects. A broadcast receiver, registered in
 * initData and removed in onDestroy, reloads the booking when a push for the same referral id
 * arrives. The accept and refuse screens are opened for a result, and a RESULT_OK return hides the
 * controls and reloads.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.userconfig.UserConfig;
import app.dialog.picker.BottomListDialog;
import app.http.request.ApiRequest;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomTextViewActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.gradetreat.ReferralDetailRequest;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;

/**
 *  @Description 分级诊疗详情
 */
public class TieredMedicalDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout stateLayout;
    private LinearLayout controlModule, controlInTypeLayout;
    private TextView controlInType;
    private TextView refuse, accept;
    private TextView state;
    private ImageView patientAvatar;
    private TextView patientName;
    private TextView healthRecord;
    private TextView zzNo;
    private TextView inOrg;
    private TextView inRoom, inType;
    private TextView inRoomLabel, inTypeLabel, doctorLabel;
    private LinearLayout doctorLayout, bedDoctorLayout;
    private TextView doctor, bedDoctor;
    /**
     * Label text read from the layout in initViews, kept so showInDoctorInfo can put it back after
     * the "0126090" branch has overwritten the same label view.
     */
    private CharSequence doctorLabelText;
    private TextView time;
    private LinearLayout intentionDescLabel;
    private TextView intentionDesc;
    private TextView outOrg;
    private LinearLayout refDoctorLayout;
    private TextView zzDoctor;
    private View refDoctorArrow;
    private LinearLayout descLabel;
    private TextView desc;
    private LinearLayout stateModule, inModule, inDoctorModule, outModule;

    /**
     * Current booking: set from the intent in initData and replaced by each successful loadDetail,
     * so every show method and click handler reads the latest copy.
     */
    private ReferralBooking bean;

    /**
     * Receive type chosen in the bottom list dialog, "10" or "20" taken from the item ids; it
     * stays null until a choice is made, and accept refuses to proceed while it is empty.
     */
    private String intBookType;
    private String intBookTypeName;

    /**
     * Listens for the push action registered in initData. The pushed booking is used only for its
     * referral id; on a match the screen reloads from the server instead of showing the pushed
     * copy.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReferralBooking bean = (ReferralBooking) intent.getSerializableExtra("tieredMedicalBean");
            // Broadcasts without the booking extra are ignored.
            if (bean != null) {
                if (bean.getRefId().equals(TieredMedicalDetailActivity.this.bean.getRefId())) {
                    loadDetail(TieredMedicalDetailActivity.this.bean.getRefId());
                }
            }
        }
    };

    /**
     * Fetches the booking for reId with a progress indicator. On success, updateDetail must run
     * before refreshView because refreshView reads this.bean, which updateDetail replaces. On
     * failure only the server message is shown, and the current view stays as it was.
     */
    private void loadDetail(String reId) {
        ReferralDetailRequest request = new ReferralDetailRequest(this);
        request.setRefId(reId);
        request.setCallback(new ApiRequest.RequestCallback2<ReferralBooking>() {
            @Override
            public void onFailure(String code, String msg, int control) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, ReferralBooking data) {
                updateDetail(data);
                refreshView();
            }
        });
        request.executeWithProgress(true);
    }

    private void showControlModule() {
        controlModule.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the receiving-doctor section; refreshView calls it only for codes "0126090" and
     * "0126100". For "0126090" it shows the receiving doctor under the in-doctor label and hides
     * the bed-doctor row. For "0126100" it shows the attending doctor under the layout's original
     * label, plus the bed-doctor row.
     */
    private void showInDoctorInfo() {
        inDoctorModule.setVisibility(View.VISIBLE);
        // The last argument is true only when getIsHour is exactly "1"; any other value, null
        // included, passes false.
        time.setText(DateUtils.formatDisplayDate(this, bean.getBookTime(), "1".equals(bean.getIsHour())));
        intentionDesc.setText(bean.getRecSuggest());

        if("0126090".equals(bean.getMsgCode())) {
            doctor.setText(bean.getRecDoctorName());
            doctorLabel.setText(R.string.yb_tiered_medical_in_doctor);
            bedDoctorLayout.setVisibility(View.GONE);
        }
        else if("0126100".equals(bean.getMsgCode())) {
            doctor.setText(bean.getAttDoctorName());
            // Restores the original label, because an earlier refresh under "0126090" may have
            // replaced it on this same view.
            doctorLabel.setText(doctorLabelText);
            bedDoctorLayout.setVisibility(View.VISIBLE);
            bedDoctor.setText(bean.getTubDoctorName());
        }
    }

    /**
     * Fills the receiving-side section with the referral id and the receiving organisation. The
     * room and type rows change meaning with the code.
     */
    private void showInInfo() {
        inModule.setVisibility(View.VISIBLE);
        zzNo.setText(bean.getRefId());
        inOrg.setText(bean.getRecOrgShortName());

        // For the eight codes "0126010" to "0126080" the rows show the suggested room and the
        // intended booking type. Any other code, e.g. "0126090", shows the receiving room and the
        // receiving booking type instead. Both branches set the labels because a reload can switch
        // between them on the same views.
        if("0126010".equals(bean.getMsgCode()) || "0126020".equals(bean.getMsgCode())
                || "0126030".equals(bean.getMsgCode()) || "0126040".equals(bean.getMsgCode())
                || "0126050".equals(bean.getMsgCode()) || "0126060".equals(bean.getMsgCode())
                || "0126070".equals(bean.getMsgCode()) || "0126080".equals(bean.getMsgCode())) {

            inRoomLabel.setText(R.string.yb_tiered_medical_room);
            inRoom.setText(bean.getSugRoomName());

            inTypeLabel.setText(R.string.yb_tiered_medical_zz_intention);
            inType.setText(bean.getIntBookTypeValue());
        } else {
            inTypeLabel.setText(R.string.yb_tiered_medical_in_type);
            inRoomLabel.setText(R.string.yb_tiered_medical_in_room);

            inRoom.setText(bean.getRecRoomName());
            inType.setText(bean.getRecBookTypeValue());
        }
    }

    /**
     * Fills the referring-side section. The referring-doctor row is enabled, with its arrow shown,
     * only for "0126070". Other codes disable the row so its click listener does not fire.
     */
    private void showOutInfo() {
        outModule.setVisibility(View.VISIBLE);
        outOrg.setText(bean.getTraOrgShortName());

        if("0126070".equals(bean.getMsgCode())) {
            refDoctorLayout.setEnabled(true);
            refDoctorArrow.setVisibility(View.VISIBLE);
        } else {
            refDoctorLayout.setEnabled(false);
            refDoctorArrow.setVisibility(View.GONE);
        }

        zzDoctor.setText(bean.getRefDoctorName());
        desc.setText(bean.getRefExplain());
    }

    /**
     * Shows the current state description; only codes "0126090" and "0126100" set the red text
     * color.
     */
    private void showStateInfo() {
        stateModule.setVisibility(View.VISIBLE);
        state.setText(bean.getCurDesc());

        if("0126090".equals(bean.getMsgCode())
                || "0126100".equals(bean.getMsgCode())) {
            state.setTextColor(Color.parseColor("#FF4D4D"));
        }
    }

    /**
     * Hides all five sections, redraws the avatar and name, then re-shows sections by message code
     * and sets the booking status to "0", "2" or "1" per code. An unlisted code leaves every
     * section hidden and the status untouched. For example, "0126070" sets status "0" and shows
     * the in and out sections plus the accept/refuse controls but no state section, so the state
     * row cannot be tapped.
     */
    private void refreshView() {
        stateModule.setVisibility(View.GONE);
        inModule.setVisibility(View.GONE);
        inDoctorModule.setVisibility(View.GONE);
        outModule.setVisibility(View.GONE);
        controlModule.setVisibility(View.GONE);
        // The avatar URL is built by the user manager from the patient id, 0 and the avatar field;
        // the default patient drawable is used as the placeholder.
        String url = getUserManager().getDownloadUrl(bean.getPatientId(), 0, bean.getPatientAvatar());
        ImageLoader.loadImage(patientAvatar, url, R.drawable.yb_default_patient);
        patientName.setText(bean.getPatientName());

        if("0126010".equals(bean.getMsgCode())) {
            bean.setStatus("0");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126020".equals(bean.getMsgCode())) {
            bean.setStatus("2");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126030".equals(bean.getMsgCode())) {
            bean.setStatus("0");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126040".equals(bean.getMsgCode())) {
            bean.setStatus("2");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126050".equals(bean.getMsgCode())) {
            bean.setStatus("0");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126060".equals(bean.getMsgCode())) {
            bean.setStatus("2");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126070".equals(bean.getMsgCode())) {
            //可接诊或拒绝
            bean.setStatus("0");
            showInInfo();
            showOutInfo();

            showControlModule();
        } else if("0126080".equals(bean.getMsgCode())) {
            bean.setStatus("2");
            showStateInfo();
            showInInfo();
            showOutInfo();
        } else if("0126090".equals(bean.getMsgCode())) {
            bean.setStatus("1");
            showStateInfo();
            showInInfo();
            showInDoctorInfo();
            showOutInfo();
        } else if("0126100".equals(bean.getMsgCode())) {
            bean.setStatus("1");
            showStateInfo();
            showInInfo();
            showInDoctorInfo();
            showOutInfo();
        }
    }

    /**
     * Compares the fetched booking's msgDesc and curTime with the current copy. When either
     * differs, it updates the stored message for this referral id (business type 26, the same
     * number used for the push action) and saves it marked read. It then returns both the message
     * and the new booking as RESULT_OK extras. The assignment to this.bean comes last so the
     * comparison sees the old copy.
     */
    private void updateDetail(ReferralBooking bean) {
        if(!bean.getMsgDesc().equals(this.bean.getMsgDesc()) || !bean.getCurTime().equals(this.bean.getCurTime())) {
            MessageManager msgHelper = MessageManager.getInstance();
            MsgBean msgBean = msgHelper.findByBizId(26, bean.getRefId());
            if (msgBean != null) {
                msgBean.updateMsgContent("msgDesc", bean.getMsgDesc());
                msgBean.updateMsgContent("curTime", bean.getCurTime());
                msgBean.setMsgContentObj(bean);
                msgHelper.saveAndMarkRead(msgBean, bean.getCurTime(), "", bean.getMsgDesc());
            }
            // The result is set whether or not a stored message was found; if none was found, the
            // "msgBean" extra carries null.
            Intent intent = new Intent();
            intent.putExtra("msgBean", msgBean);
            intent.putExtra("tieredMedicalBean", bean);
            setResult(RESULT_OK, intent);
        }
        this.bean = bean;
    }

    @Override
    protected void initData() {
        bean = (ReferralBooking) getIntent().getSerializableExtra("tieredMedicalBean");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserConfig.getPushAction(26));
        registerReceiver(statusReceiver, intentFilter);

        refreshView();

        loadDetail(bean.getRefId());
    }

    @Override
    protected void initEvents() {
        stateLayout.setOnClickListener(this);
        intentionDescLabel.setOnClickListener(this);
        descLabel.setOnClickListener(this);
        healthRecord.setOnClickListener(this);
        controlInTypeLayout.setOnClickListener(this);
        accept.setOnClickListener(this);
        refuse.setOnClickListener(this);
        doctorLayout.setOnClickListener(this);
        bedDoctorLayout.setOnClickListener(this);
        refDoctorLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //接诊，拒绝转诊后回到详情界面
            controlModule.setVisibility(View.GONE);
            loadDetail(bean.getRefId());
        }
    }

    @Override
    public void onClick(View v) {
        //查看档案
        if (v == healthRecord) {
            //跳转档案详情
            Intent intent = new Intent(this, HealthRecordHomeActivity.class);
            intent.putExtra("patientId", bean.getPatientId());
            startActivity(intent);
        } else if (v == controlInTypeLayout) {
            // The item ids become intBookType as strings; for example, choosing the second item
            // stores "20" and shows its name in controlInType.
            BottomListDialog dialog = new BottomListDialog(this, getString(R.string.tiered_medical_select_rec_please));
            dialog.addItemRes(10, R.string.text_tiered_medical_type_10);
            dialog.addItemRes(20, R.string.text_tiered_medical_type_20);
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int which, String name) {
                    intBookType = "" + which;
                    intBookTypeName = name;
                    controlInType.setText(name);
                }
            });
            dialog.show();
        } else if (v == accept) {
            if (TextUtils.isEmpty(intBookType)) {
                showShortToast(R.string.tiered_medical_select_rec_please);
                return;
            }
            //接诊
            Intent intent = new Intent(this, AccpetTieredMedicalActivity.class);
            // Accept receives the whole booking plus the chosen type, while refuse below receives
            // only the referral and patient ids.
            intent.putExtra("tieredMedicalBean", bean);
            intent.putExtra("intBookType", intBookType);
            startActivityForResult(intent, 0);
        } else if(v == refuse) {
            //拒绝
            Intent intent = new Intent(this, RefuseTieredMedicalActivity.class);
            intent.putExtra("refId", bean.getRefId());
            intent.putExtra("patientId", bean.getPatientId());
            startActivityForResult(intent, 0);
        } else if(v == doctorLayout) {
            // The doctor id follows the same code split as showInDoctorInfo. With any other code
            // the id is left unset, but doctorLayout sits in inDoctorModule, which refreshView
            // shows only for those two codes.
            DoctorProfile info = new DoctorProfile();
            if("0126090".equals(bean.getMsgCode())) {
                info.setId(bean.getRecDoctorId());
            } else if("0126100".equals(bean.getMsgCode())) {
                info.setId(bean.getAttDoctorId());
            }
            Intent intent = new Intent(this, DoctorInfoActivity.class);
            intent.putExtra("doctor_bean", info);
            startActivity(intent);
        } else if(v == bedDoctorLayout) {
            DoctorProfile info = new DoctorProfile();
            info.setId(bean.getTubDoctorId());
            Intent intent = new Intent(this, DoctorInfoActivity.class);
            intent.putExtra("doctor_bean", info);
            startActivity(intent);
        } else if(v == refDoctorLayout) {
            DoctorProfile info = new DoctorProfile();
            info.setId(bean.getRefDoctorId());
            Intent intent = new Intent(this, DoctorInfoActivity.class);
            intent.putExtra("doctor_bean", info);
            startActivity(intent);
        } else if(v == stateLayout) {
            Intent intent = new Intent(this, TieredMedicalStateActivity.class);
            intent.putExtra("model", bean);
            startActivity(intent);
        } else if(v == descLabel) {
            //病情描述
            Intent intent = new Intent(this, CustomTextViewActivity.class);
            intent.putExtra("title", getString(R.string.yb_tiered_medical_ill_desc));
            intent.putExtra("content", bean.getRefExplain());
            startActivity(intent);
        } else if(v == intentionDescLabel) {
            //意向描述
            Intent intent = new Intent(this, CustomTextViewActivity.class);
            intent.putExtra("title", getString(R.string.yb_tiered_medical_intention_desc));
            intent.putExtra("content", bean.getRecSuggest());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_detail, true);

        stateLayout = (LinearLayout) findViewById(R.id.ll_zz_state);
        controlModule = (LinearLayout) findViewById(R.id.ll_modular_control);
        controlInTypeLayout = (LinearLayout) findViewById(R.id.ll_control_in_type);
        controlInType = (TextView) findViewById(R.id.tv_control_in_type);
        refuse = (TextView) findViewById(R.id.tv_refuse);
        accept = (TextView) findViewById(R.id.tv_accept);

        state = (TextView) findViewById(R.id.tv_zz_state);
        patientAvatar = (ImageView) findViewById(R.id.img_patient);
        patientName = (TextView) findViewById(R.id.tv_patient_name);
        healthRecord = (TextView) findViewById(R.id.tv_health_record);

        zzNo = (TextView) findViewById(R.id.tv_zz_no);
        inOrg = (TextView) findViewById(R.id.tv_in_org);
        inRoom = (TextView) findViewById(R.id.tv_in_room);
        inType = (TextView) findViewById(R.id.tv_in_type);
        doctorLayout = (LinearLayout) findViewById(R.id.ll_doctor);
        doctor = (TextView) findViewById(R.id.tv_doctor);
        bedDoctorLayout = (LinearLayout) findViewById(R.id.ll_bed_doctor);
        bedDoctor = (TextView) findViewById(R.id.tv_bed_doctor);
        time = (TextView) findViewById(R.id.tv_time);
        intentionDescLabel = (LinearLayout) findViewById(R.id.ll_intention_desc_label);
        intentionDesc = (TextView) findViewById(R.id.tv_intention_desc);

        outOrg = (TextView) findViewById(R.id.tv_out_org);
        zzDoctor = (TextView) findViewById(R.id.tv_zz_doctor);
        descLabel = (LinearLayout) findViewById(R.id.ll_desc_label);
        desc = (TextView) findViewById(R.id.tv_desc);

        stateModule = (LinearLayout) findViewById(R.id.ll_modular_state);
        inModule = (LinearLayout) findViewById(R.id.ll_modular_in);
        inDoctorModule = (LinearLayout) findViewById(R.id.ll_modular_in_doctor);
        outModule = (LinearLayout) findViewById(R.id.ll_modular_out);

        inRoomLabel = (TextView) findViewById(R.id.tv_in_room_label);
        inTypeLabel = (TextView) findViewById(R.id.tv_in_type_label);
        doctorLabel = (TextView) findViewById(R.id.tv_doctor_label);
        doctorLabelText = doctorLabel.getText();

        refDoctorLayout = (LinearLayout) findViewById(R.id.ll_ref_doctor);
        refDoctorArrow = findViewById(R.id.v_ref_doctor_arrow);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tiered_medical_detail;
    }
}
