/*
 * Shows the signed-in doctor's card, with name, title, department, hospital, avatar and a QR
 * image, and lets the doctor share it. The card comes from the "doctorInfo" intent extra or, if
 * that is absent, from DoctorInfoRequest; either way bindDoctorInfo fills the views. Separately,
 * ScanInfoRequest fetches the scan text the share dialog needs. The share button checks that the
 * scan text has arrived. A status broadcast receiver registered in initData and unregistered in
 * onDestroy closes the screen when the profile status changes to "3".
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.http.request.DoctorInfoRequest;
import com.zenvator.doctor.http.request.ScanInfoRequest;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.utils.ImageLoader;
import com.zenvator.wxapi.ShareDialog;

import java.util.Map;

public class DoctorInfoMyScanActivity extends YibaoActivity {
    private TextView doctorNameText;        // 医生名称
    private TextView doctorTitleText;       // 医生职称
    private TextView doctorRoomText;        // 科室名称
    private TextView doctorHospitalText;    // 所属医院
    private ImageView avatarImageView;      // 医生头像
    private ImageView scanImageView;        // 二维码
    private TextView shareText;             // 分享
    /**
     * Set by the ScanInfoRequest callback; until it arrives the share button only shows a failure
     * toast.
     */
    private String scanInfo;                // 二维码扫描信息
    /**
     * Filled when the QR image finishes loading in bindDoctorInfo; it stays null if sharing
     * happens before that.
     */
    private Bitmap qrBitmap;
    /**
     * Comes from the intent extra or the DoctorInfoRequest response; bindDoctorInfo and the share
     * handler read it.
     */
    private DoctorInfo doctorInfo = null;   // 医生信息对象

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctorinfo_my_scan;
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.activity_doctorinfo_my_scan_title, true);
        doctorNameText = (TextView) findViewById(R.id.tv_doctor_name);
        doctorTitleText = (TextView) findViewById(R.id.tv_doctor_title);
        doctorRoomText = (TextView) findViewById(R.id.tv_doctor_room);
        doctorHospitalText = (TextView) findViewById(R.id.tv_doctor_hospital);
        avatarImageView = (ImageView) findViewById(R.id.iv_doctor_info_header);
        scanImageView = (ImageView) findViewById(R.id.imgDoctorInfoMyScan);
        shareText = (TextView) findViewById(R.id.tvRight);
        shareText.setText(R.string.yb_share);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(scanInfo)) {
                    showToastRes(R.string.getscaninfo_faile);
                    return;
                }
                // The dialog receives both the raw picture string and the decoded bitmap, along
                // with the full, untruncated doctor name.
                ShareDialog shareDialog = new ShareDialog(v.getContext());
                shareDialog.setScanInfo(scanInfo);
                shareDialog.setShareContent(doctorInfo.getBinaryPicture(),qrBitmap,doctorInfo.getDoctorName());
                shareDialog.show();
            }
        });

    }

    @Override
    protected void initData() {
        // Registered before any request is sent, so a status change that arrives while loading
        // still closes the screen.
        registerStatusReceiver();
        doctorInfo = (DoctorInfo) getIntent().getSerializableExtra("doctorInfo");
        if (doctorInfo != null) {
            bindDoctorInfo();
        } else {
            loadDoctorInfo();
        }
        // Runs whether or not the card came from the intent, because the scan text is never passed
        // in.
        loadScanInfo();
    }

    @Override
    protected void bindListeners() {
    }

    private void loadDoctorInfo() {
        DoctorInfoRequest doctorInfoRequest = new DoctorInfoRequest(this);
        doctorInfoRequest.setCallback(new ApiCallbacks.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String method, String msg, Map<String, Object> response) {
                // An empty response map means no doctor record; each field then shows the
                // R.string.yb_wu placeholder and the share button stays as the layout set it.
                if(response.isEmpty()){
                    showToastRes(R.string.doctor_info_null_toast);
                    setTextOrPlaceholder("", doctorNameText);
                    setTextOrPlaceholder("", doctorTitleText);
                    setTextOrPlaceholder("", doctorRoomText);
                    setTextOrPlaceholder("", doctorHospitalText);
                }else {
                    // The doctor object sits under the "doctor" key of the response map.
                    doctorInfo = (DoctorInfo)response.get("doctor");
                    bindDoctorInfo();
                }

            }

            @Override
            public void onError(String method, String msg, int statusCode) {
                showToast(msg);
            }
        });
        doctorInfoRequest.send(true);
    }


    /**
     * Shows the placeholder string for null or empty text, so absent profile fields never leave a
     * view blank.
     */
    private void setTextOrPlaceholder(String info, TextView textView) {
        if (TextUtils.isEmpty(info)) {
            textView.setText(R.string.yb_wu);
        } else {
            textView.setText(info);
        }
    }

    private void loadScanInfo() {
        ScanInfoRequest scanInfoRequest = new ScanInfoRequest(this);
        scanInfoRequest.setCallback(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String method, String msg, String scanInfo) {
                DoctorInfoMyScanActivity.this.scanInfo = scanInfo;
            }

            @Override
            public void onError(String method, String msg, int statusCode) {
                showToast(msg);
            }
        });
        scanInfoRequest.send(true);
    }

    /**
     * Fills the text views and starts two image loads: the picture string becomes the QR bitmap,
     * and the avatar URL is built by the config. The share button is turned visible here only when
     * the status is not "0", "1", "3" or "8" and the picture string is non-empty.
     */
    private void bindDoctorInfo() {
        String doctorName = doctorInfo.getDoctorName();
        // Names of six or more characters are cut to six and get "...", so a seven-character name
        // shows its first six plus "...", and an exactly six-character name also gains "...".
        if (doctorName != null && doctorName.length() >= 6) {
            doctorName = doctorName.substring(0, 6) + "...";
        }
        setTextOrPlaceholder(doctorName, doctorNameText);
        setTextOrPlaceholder(doctorInfo.getDoctorTitleName(), doctorTitleText);
        setTextOrPlaceholder(doctorInfo.getRoomName(), doctorRoomText);
        setTextOrPlaceholder(doctorInfo.getHospitalName(), doctorHospitalText);
        String str = doctorInfo.getBinaryPicture();
        ImageLoader.loadBitmap(this, str, R.drawable.pic_moren, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Kept for the share dialog as well as shown.
                qrBitmap = resource;
                scanImageView.setImageBitmap(resource);
            }
        });
        String imgUrl = getConfig().getAvatarUrl(doctorInfo.getAvatar(), doctorInfo.getDoctorId(), 1);
        ImageLoader.loadImage(avatarImageView, imgUrl, R.drawable.yb_default_doctor);

        String status = doctorInfo.getStatus();
        if (!"0".equals(status)
                && !"1".equals(status)
                && !"3".equals(status)
                && !"8".equals(status)
                && !TextUtils.isEmpty(str)) {
            shareText.setVisibility(View.VISIBLE);
        }
    }

    private void registerStatusReceiver() {
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        registerReceiver(statusReceiver, statusFilter);
    }

    /**
     * Listens for the same action string that registerStatusReceiver filters on; status "3", one
     * of the values that also keeps sharing hidden, ends the activity.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 接收医生信息改变
            if("com.zenvator.doctor.gyt.profile.status.change".equals(action)){
                String status = intent.getStringExtra("status");
                if("3".equals(status)){
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initData.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }
}
