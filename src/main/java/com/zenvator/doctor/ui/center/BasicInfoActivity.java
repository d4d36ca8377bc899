/*
 * Shows the doctor profile passed in the "doctor" extra and lets the user change the avatar,
 * birthday and email. Each change goes through a child screen started with request code 1, 2 or 3,
 * and onActivityResult updates the views from the returned data. Any OK result also marks this
 * screen RESULT_OK for its caller. A receiver registered in initData closes the screen when a
 * profile status broadcast carries status "3", and onDestroy unregisters it. initData and
 * bindDoctorInfo use the views, so initViews must have run first.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.DoctorProfile2;
import com.zenvator.doctor.profile.UpdateInfoRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.ArrayList;

/**
 * 我的资料
 */
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout avatarLayout;
    private LinearLayout birthdayLayout, emailLayout;
    private ImageView avatarView;
    private TextView nameView, sexView, birthdayView, emailView;
    private View birthdayArrow;

    /**
     * When non-empty, tapping the avatar image previews this image instead of opening the picker.
     */
    private String originalAvatar = "";

    /**
     * Key of the displayed avatar. It is refreshed from the profile and again from the picker
     * result.
     */
    private String avatar = "";

    private DoctorProfile2 doctor;

    /**
     * Closes this screen when the status extra equals "3"; other statuses are ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("3".equals(intent.getStringExtra("status")) ){
                finish();
            }
        }
    };

    /**
     * Requires doctor to be non-null; a missing "doctor" extra would fail here.
     */
    private void bindDoctorInfo() {
        originalAvatar = doctor.getOriginalAvatar();
        avatar = doctor.getAvatar();
        String email = doctor.getDoctorEmail();
        //显示头像
        if (!TextUtils.isEmpty(avatar)) {
            String avatarUrl = getUserManager().getDownloadUrl(doctor.getDoctorId(), 1, avatar);
            ImageLoader.load(avatarView, avatarUrl, R.drawable.yb_default_doctor);
        } else {
            // With no avatar, an empty URL makes the loader show the add-avatar placeholder.
            ImageLoader.load(avatarView, "", R.drawable.yb_add_avatar_selector);
        }
        nameView.setText(doctor.getDoctorName());
        sexView.setText(DeviceUtils.getSexText(this, doctor.getSex()));
        //后台设置了生日后医生端不能再设置生日
        if (!TextUtils.isEmpty(doctor.getBirthday())) {
            birthdayLayout.setEnabled(false);
            birthdayView.setText(DateUtils.formatDayString(doctor.getBirthday()));
            birthdayArrow.setVisibility(View.INVISIBLE);
        } else {
            birthdayLayout.setEnabled(true);
            birthdayArrow.setVisibility(View.VISIBLE);
        }

        //显示邮箱
        if (!TextUtils.isEmpty(email)) {
            emailView.setText(email);
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_basic_info,true);
        avatarLayout = findViewById(R.id.rl_head);
        birthdayLayout = findViewById(R.id.ll_birthday);
        emailLayout = findViewById(R.id.ll_email);
        avatarView = findViewById(R.id.iv_head);
        nameView = findViewById(R.id.tv_name);
        sexView = findViewById(R.id.tv_sex);
        birthdayView = findViewById(R.id.tv_birthday);
        emailView = findViewById(R.id.tv_email);
        birthdayArrow = findViewById(R.id.iv_birthday);
    }

    @Override
    protected void initData() {
        doctor = (DoctorProfile2)getIntent().getSerializableExtra("doctor");
        bindDoctorInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        registerReceiver(statusReceiver,filter);
    }

    @Override
    protected void initEvents() {
        avatarView.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int reqCode, int result, Intent data) {
        super.onActivityResult(reqCode, result, data);
        // Cancelled screens and results without data leave everything unchanged.
        if (result == RESULT_OK && data != null) {
            // Set before the switch, so the caller learns the profile changed even if only one
            // field was edited.
            setResult(RESULT_OK);
            switch (reqCode) {
                case 1:
                    // The picker result list needs at least three entries: index 0 is passed as
                    // the local path, 1 becomes avatar and 2 becomes originalAvatar.
                    ArrayList<String> toolPic = data.getStringArrayListExtra("select_result");
                    avatar = toolPic.get(1);
                    originalAvatar = toolPic.get(2);
                    if (!TextUtils.isEmpty(avatar)) {
                        //显示图片
                        ImageLoader.loadWithLocalPath(avatarView, avatar, toolPic.get(0));
                        //更新用户头像
                        getUserManager().saveString("userAvatar", avatar);
                    }
                    break;
                case 2:
                    String birthday = data.getStringExtra("birthday");
                    doctor.setBirthday(birthday);
                    // Only an empty returned birthday keeps the row editable; a set one locks it
                    // as in bindDoctorInfo.
                    boolean isEditable = TextUtils.isEmpty(birthday);
                    birthdayLayout.setEnabled(isEditable);
                    birthdayArrow.setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
                    birthdayView.setText(DateUtils.formatDayString(birthday));
                    break;
                case 3:
                    // Shows the trimmed value that CommonEditInfoActivity returns under "content".
                    emailView.setText(data.getStringExtra("content"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The image previews an existing original avatar, while the surrounding row always opens
        // the picker to replace it.
        if (v == avatarView) {
            if (!TextUtils.isEmpty(originalAvatar)) {
                PhotoPreviewIntent photoIntent = new PhotoPreviewIntent(this);
                photoIntent.setPhotoPath(originalAvatar);
                startActivity( photoIntent);
            } else {
                PhotoPickerIntent intent = new PhotoPickerIntent(this);
                intent.setPickMode(PickMode.AVATAR);
                intent.setUploadUrl("doctor/head/uploadV2");
                intent.setAutoUpload(true);
                startActivityForResult(intent, 1);
            }
        } else if (v == avatarLayout) {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPickMode(PickMode.AVATAR);
            intent.setUploadUrl("doctor/head/uploadV2");
            intent.setAutoUpload(true);
            startActivityForResult(intent, 1);
        }else if (v == birthdayLayout) {
            Intent birthdayIntent = new Intent(this, EditBirthdayInfoActivity.class);
            birthdayIntent.putExtra("birthday", doctor.getBirthday());
            startActivityForResult(birthdayIntent, 2);
        } else if (v == emailLayout) {
            Intent emailIntent = new Intent(this, CommonEditInfoActivity.class);
            // The current displayed email is passed so the editor starts pre-filled.
            emailIntent.putExtra("type", UpdateInfoRequest.emailKey);
            emailIntent.putExtra("content", emailView.getText().toString());
            startActivityForResult(emailIntent,3);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basic_info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(statusReceiver);
    }
}
