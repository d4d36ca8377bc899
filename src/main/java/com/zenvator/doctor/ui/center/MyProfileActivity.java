/*
 * Shows the doctor's profile screen. It is filled by DoctorInfoTask through loadData, which runs
 * at start, on each profile status broadcast, and when a request-code-0 child screen returns OK.
 * The loaded doctor, certificate, expertise list, room id and update status are kept in fields and
 * passed to the child screens that onClick opens. The introduction and expertise editors return
 * values that onActivityResult writes in place without reloading. The teaching title is changed
 * inline through a bottom list dialog and an UpdateInfoRequest. applyAuthStatus uses the doctor
 * status and updateStatus to decide which rows are editable and which authorization label to show.
 */
package com.zenvator.doctor.ui.center;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.picker.BottomListDialog;
import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.NetworkUtils;
import app.model.IcdItem;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.DoctorInfoTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorCertificate;
import com.zenvator.doctor.model.DoctorProfile2;
import com.zenvator.doctor.profile.UpdateInfoRequest;
import com.zenvator.doctor.ui.register.AddIcdActivity;
import com.zenvator.doctor.ui.register.ProfessionalCertificationActivity;

import java.util.ArrayList;
import java.util.Map;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameText;
    //进度
    private ProgressBar goodBar, normalBar, negativeBar;

    /**
     * The placeholder objects let the child screens receive non-null extras if a row is tapped
     * before loadData succeeds.
     */
    private DoctorProfile2 doctor = new DoctorProfile2();
    private DoctorCertificate practiceBean = new DoctorCertificate();

    private ArrayList<IcdItem> experts = new ArrayList<IcdItem>();
    /**
     * The dialog list is offset by one from this index: item k maps to index k - 1. The default -2
     * therefore puts the dialog's selection at -1.
     */
    private int teacherTitleIndex = -2;
    /**
     * This must be set before applyAuthStatus runs, because both the auth flag and the
     * "authorizing" label read it.
     */
    private String updateStatus;
    /**
     * Starts empty so AddIcdActivity gets an empty room id, not null, before the first load.
     */
    private String roomId = "";

    /**
     * Any matching broadcast reloads the whole profile, whatever its extras.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };
    //UI
    private LinearLayout basicInfoLayout,qrCodeLayout, introLayout, goodIcdLayout, practiceOrgLayout, clinicPositionLayout,
            eduPositionLayout, qualificationLayout;

    private TextView introText,qualificationStatusText,goodIcdText,clinicPositionText,eduPositionText,hospitalText,roomText;
    //箭头
    private View goodIcdArrow,practiceOrgArrow,clinicPositionArrow;

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_my_info, true);
        basicInfoLayout = (LinearLayout) findViewById(R.id.ll_basic_info);
        avatarView = (ImageView) findViewById(R.id.iv_header);
        nameText = (TextView) findViewById(R.id.tv_name);
        goodBar = (ProgressBar) findViewById(R.id.pb_good);
        normalBar = (ProgressBar) findViewById(R.id.pb_normal);
        negativeBar = (ProgressBar) findViewById(R.id.pb_bad);
        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_two_dimension);
        introLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        introText = (TextView) findViewById(R.id.tv_introduction);

        goodIcdLayout = (LinearLayout) findViewById(R.id.ll_good_icd);
        goodIcdText = (TextView) findViewById(R.id.tv_good_icd);
        goodIcdArrow = findViewById(R.id.iv_good_icd);
        practiceOrgLayout = (LinearLayout) findViewById(R.id.ll_practice_org);
        hospitalText = (TextView) findViewById(R.id.tv_hospital);
        roomText = (TextView) findViewById(R.id.tv_room);
        practiceOrgArrow = findViewById(R.id.iv_practice_org);

        clinicPositionLayout = (LinearLayout) findViewById(R.id.ll_clinic_position);
        clinicPositionText = (TextView) findViewById(R.id.tv_clinic_position);
        clinicPositionArrow = findViewById(R.id.iv_clinic_position);

        eduPositionLayout = (LinearLayout) findViewById(R.id.ll_edu_position);
        eduPositionText = (TextView) findViewById(R.id.tv_edu_position);

        qualificationLayout = (LinearLayout) findViewById(R.id.ll_practice_qualification);
        qualificationStatusText = (TextView) findViewById(R.id.tv_practice_qualification_status);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void initData() {
        String url = getUserManager().getUserValue("userAvatar");
        nameText.setText(getUserManager().getUserValue("userName"));

        // The receiver is registered before the network check, so the unregisterReceiver call in
        // onDestroy still has a matching registration when finish runs at once.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        registerReceiver(statusReceiver, intentFilter);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showShortToast(R.string.yb_net_connect_failure_toast);
            finish();
        } else {
            // The stored avatar value is turned into a download URL for the stored user id.
            // loadData later shows the avatar again using the server's doctor id and avatar.
            url = getUserManager().getDownloadUrl(getUserManager().getUserValue("userId"), 1, url);
            ImageLoader.display(avatarView, url, R.drawable.yb_default_doctor);
            loadData();
        }
    }

    @Override
    protected void initEvents() {
        basicInfoLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        goodIcdLayout.setOnClickListener(this);
        practiceOrgLayout.setOnClickListener(this);
        clinicPositionLayout.setOnClickListener(this);
        eduPositionLayout.setOnClickListener(this);
        qualificationLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the current data unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Code 0 is used by both the basic info and qualification screens. Either one
            // returning OK reloads everything from the server.
            case 0:
                loadData();
                break;
            case 1:
                // Code 1 is the introduction editor. Its "content" extra updates the in-memory
                // doctor and the label without another request.
                if (data == null)
                    return;
                doctor.setDoctorDescription(data.getStringExtra("content"));
                introText.setText(data.getStringExtra("content"));
                break;
            case 2:
                if (data == null)
                    return;
                // The old list object is emptied before being replaced by the returned one. That
                // object is the one passed to AddIcdActivity as the "selectIcd" extra.
                experts.clear();
                experts = (ArrayList<IcdItem>) data.getSerializableExtra("selectIcd");
                StringBuilder sb = new StringBuilder();
                if (experts != null && !experts.isEmpty()) {
                    for (IcdItem detail : experts) {
                        sb.append(detail.getIcdName()).append(" ");
                    }
                }
                // Names are joined with a trailing space. For example, two items "A" and "B" give
                // "A B ". An empty or missing list clears the label.
                goodIcdText.setText(sb.toString());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews. An unmatched view
        // does nothing.
        if (v == basicInfoLayout) {
            Intent intent = new Intent(this, BasicInfoActivity.class);
            intent.putExtra("doctor", doctor);
            // Only screens started with a request code feed onActivityResult. The QR code,
            // practice org and clinic position screens are started without one, so returning from
            // them does not reload this screen.
            startActivityForResult(intent, 0);
        } else if (v == qrCodeLayout) {
            Intent intent = new Intent(this, MyQRCodeActivity.class);
            intent.putExtra("doctorInfo", doctor);
            startActivity(intent);
        } else if (v == introLayout) {
            Intent intent = new Intent(this, CommonEditInfoActivity.class);
            intent.putExtra("type", UpdateInfoRequest.descriptionKey);
            intent.putExtra("content", doctor.getDoctorDescription());
            startActivityForResult(intent, 1);
        } else if (v == goodIcdLayout) {
            Intent intent = new Intent(this, AddIcdActivity.class);
            intent.putExtra("selectIcd", experts);
            intent.putExtra("roomId", roomId);
            intent.putExtra("isUpload", true);
            startActivityForResult(intent, 2);
        } else if (v == practiceOrgLayout) {
            Intent intent = new Intent(this, PracticeOrgActivity.class);
            intent.putExtra("doctorInfo", doctor);
            startActivity(intent);
        } else if (v == clinicPositionLayout) {
            Intent intent = new Intent(this, MyPositionActivity.class);
            // Passes the current title id so MyPositionActivity can check that row and compare
            // against it on confirm.
            intent.putExtra("titleId", doctor.getDoctorTitle());
            startActivity(intent);
        } else if (v == eduPositionLayout) {
            BottomListDialog dialog = new BottomListDialog(this, getString(R.string.personal_info_edu_clinic_professional_hint));
            dialog.addItemsRes(R.array.yb_teacher_title);
            // For example, a stored index of 2 preselects dialog item 3. The default -2 gives -1.
            dialog.setSelectedItem(teacherTitleIndex + 1);
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(final int selectedIndex, final String selectedText) {
                    // Stored once the request succeeds. Picking item 0 stores and sends "-1".
                    final int newIndex = selectedIndex - 1;
                    UpdateInfoRequest infoRequest = new UpdateInfoRequest(MyProfileActivity.this);
                    infoRequest.updateField(UpdateInfoRequest.teacherTitleKey, String.valueOf(newIndex));
                    infoRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
                        @Override
                        public void onFailure(String tag, String message, int errCode) {
                            // Code 2001 only shows the message. Code 2002 closes this screen.
                            // Other codes do nothing.
                            if (errCode == 2001) {
                                showLongToastText(message);
                            } else if (errCode == 2002) {
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String tag, String message, Void response) {
                            // Index and label change only on success, so a failed request leaves
                            // the previous choice showing.
                            teacherTitleIndex = newIndex;
                            eduPositionText.setText(selectedText);
                            showLongToastText(message);
                        }
                    });
                    infoRequest.executeWithProgress(true);
                }
            });
            dialog.show();
        } else if (v == qualificationLayout) {
            Intent intent = new Intent(this, ProfessionalCertificationActivity.class);
            intent.putExtra("isMyProfile", true);
            intent.putExtra("practiceBean", practiceBean);
            intent.putExtra("doctorStatus", doctor.getStatus());
            intent.putExtra("updateStatus", updateStatus);
            // The qualification screen also uses request code 0, so returning OK from it triggers
            // a full reload.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    /** 加载医生资料*/
    private void loadData() {
        // The success callback reads the response map by the keys "updateStatus", "experts",
        // "doctor" and "practiceBean".
        ApiRequest<Map<String, Object>> request = new DoctorInfoTask(this);
        request.setCallback(new ApiRequest.RequestCallback2<Map<String, Object>>() {

            @Override
            public void onFailure(String tag, String message, int errCode) {
                // For 2007, the locally stored user status decides whether to close. Values "0",
                // "1" and "3" finish the screen.
                if (errCode == 2001) {
                    showShortToastText(message);
                } else if (errCode == 2007) {
                    String userStatus = UserConfig.getInstance().getUserValue("userStatus");
                    if ("0".equals(userStatus) || "1".equals(userStatus) || "3".equals(userStatus))
                        finish();
                }
            }

            @Override
            public void onSuccess(String tag, String message, Map<String, Object> response) {
                // This is set first because applyAuthStatus below reads updateStatus.
                updateStatus = response.get("updateStatus").toString();
                experts = (ArrayList<IcdItem>) response.get("experts");
                doctor = (DoctorProfile2) response.get("doctor");
                practiceBean = (DoctorCertificate) response.get("practiceBean");
                roomId = doctor.getRoomId();

                // finish does not return here, so the fields below are still filled for a screen
                // that is closing.
                String status = doctor.getStatus();
                if ("0".equals(status) || "1".equals(status) || "3".equals(status))
                    finish();
                nameText.setText(doctor.getDoctorName());
                String  url = getUserManager().getDownloadUrl(doctor.getDoctorId(), 1,doctor.getAvatar());
                ImageLoader.display(avatarView, url, R.drawable.yb_default_doctor);

                applyAuthStatus(status);

                goodBar.setProgress(DeviceUtils.parseInt(doctor.getPositive()));
                normalBar.setProgress(DeviceUtils.parseInt(doctor.getModerate()));
                negativeBar.setProgress(DeviceUtils.parseInt(doctor.getNegative()));
                // Uses -2 as the fallback, the same as the field's starting value.
                teacherTitleIndex = DeviceUtils.parseIntOrDefault(doctor.getTeacherTitle(), -2);

                //赋值
                hospitalText.setText(doctor.getHospitalName());
                roomText.setText(doctor.getRoomName());
                clinicPositionText.setText(doctor.getDoctorTitleName());
                eduPositionText.setText(doctor.getTeacherTitleName());
                introText.setText(doctor.getDoctorDescription());
                // This label comes from the doctor object's text, not from the experts list loaded
                // above.
                goodIcdText.setText(doctor.getDoctorExports());

            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Rows for expertise, practice org and clinic title are enabled, with their arrows shown, only
     * for statuses "2", "4" and "7". The qualification label takes its background from the auth
     * flag and its text from the first matching rule below.
     */
    private void applyAuthStatus(String userStatus) {
        boolean isPass = "2".equals(userStatus) || "4".equals(userStatus) || "7".equals(userStatus);
        // auth differs from isPass only for status "4". For example, "4" with updateStatus "1" is
        // editable, has a red background and shows the authorizing text.
        boolean auth = "2".equals(userStatus) || "7".equals(userStatus) || ("4".equals(userStatus) && !"1".equals(updateStatus));

        goodIcdLayout.setEnabled(isPass);
        practiceOrgLayout.setEnabled(isPass);
        clinicPositionLayout.setEnabled(isPass);

        int vis = isPass?View.VISIBLE:View.GONE;
        goodIcdArrow.setVisibility(vis);
        practiceOrgArrow.setVisibility(vis);
        clinicPositionArrow.setVisibility(vis);


        // Every status outside auth, including "8" and unknown values, gets the red background.
        qualificationStatusText.setBackgroundResource(auth ? R.drawable.yb_corner_blue_shap
                : R.drawable.yb_corner_red_shap);
        if ("0".equals(userStatus) || "1".equals(userStatus) || "3".equals(userStatus)) {
            qualificationStatusText.setText(R.string.yb_unauthorized);
        } else if ("8".equals(userStatus) || ("4".equals(userStatus) && "1".equals(updateStatus))) {
            qualificationStatusText.setText(R.string.yb_authorizing);
        } else if (auth) {
            qualificationStatusText.setText(R.string.yb_authorized);
        }
    }
}
