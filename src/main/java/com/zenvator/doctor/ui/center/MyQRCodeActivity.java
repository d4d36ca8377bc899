/*
 * Shows the doctor's card and QR code, passed in the "doctorInfo" intent extra, and lets the
 * doctor share it. initData fills the card, loads both images, registers a receiver that closes
 * the screen on a status change, and asks ShareQrCodeTask for the share link. The share button in
 * the title bar appears in two cases: when the doctor has no status and has a QR image, or once
 * the link arrives. initEvents opens ShareDialog with the stored link and a snapshot of the card,
 * and onDestroy unregisters the receiver that initData registered.
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.ImageLoader;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile2;
import com.zenvator.doctor.api.ShareQrCodeTask;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.wxapi.ShareDialog;

public class MyQRCodeActivity extends BaseActivity {
    private TextView shareButton;
    private DoctorProfile2 doctorInfo;
    /**
     * Set only when ShareQrCodeTask succeeds, so it stays null until then.
     */
    private String shareUrl;
    private View infoLayout;
    private ImageView avatarView;
    private TextView doctorNameView;
    private TextView titleView;
    private TextView roomView;
    private TextView hospitalView;
    private ImageView qrCodeView;

    /**
     * Listens for "com.zenvator.doctor.gyt.profile.status.change". Any status other than "3" is
     * ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            if ("3".equals(status)) {
                finish();
            }
        }
    };

    @Override
    protected void initData() {
        // The caller must pass a DoctorProfile2 under this key, because every later line in this
        // method reads from it.
        doctorInfo = (DoctorProfile2) getIntent().getSerializableExtra("doctorInfo");
        doctorNameView.setText(doctorInfo.getDoctorName());
        titleView.setText(doctorInfo.getDoctorTitleName());
        roomView.setText(doctorInfo.getRoomName());
        hospitalView.setText(doctorInfo.getHospitalName());
        String qrCodeUrl = doctorInfo.getBinaryPicture();
        ImageLoader.loadImage(qrCodeView, qrCodeUrl, R.drawable.pic_moren);
        String avatarUrl = getUserManager().getDownloadUrl(doctorInfo.getDoctorId(), 1, doctorInfo.getAvatar());
        ImageLoader.loadImage(avatarView, avatarUrl, R.drawable.yb_default_doctor);

        // The button can be shown from the profile alone only when UserStatusUtils reports no
        // status and a QR image URL is present. Otherwise it waits for the share link.
        if (!UserStatusUtils.hasStatus() && !TextUtils.isEmpty(qrCodeUrl)) {
            shareButton.setVisibility(View.VISIBLE);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        // The receiver is registered here and released in onDestroy, so the two calls must stay
        // paired if either one moves.
        registerReceiver(statusReceiver, intentFilter);

        ApiRequest<String> shareTask = new ShareQrCodeTask(this);
        shareTask.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onSuccess(String resultCode, String message, String data) {
                shareUrl = data;
                // A received link shows the button even when the check above left it hidden.
                shareButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String resultCode, String message, int errorType) {
                showShortToastText(message);
            }
        });
        shareTask.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog(v.getContext());
                shareDialog.setShareUrl(shareUrl);
                if (!TextUtils.isEmpty(doctorInfo.getBinaryPicture())) {
                    // The card snapshot is attached only when there is a QR image. A card without
                    // a code is shared with the link alone.
                    shareDialog.setShareImage(ImageLoader.captureView(infoLayout));
                }
                shareDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_my_qr_code, true);
        shareButton = findViewById(R.id.tvRight);
        shareButton.setText(R.string.yb_share);
        infoLayout = findViewById(R.id.ll_info);
        avatarView = findViewById(R.id.iv_doctor_avatar);
        doctorNameView = findViewById(R.id.tv_doctor_name);
        titleView = findViewById(R.id.tv_doctor_title);
        roomView = findViewById(R.id.tv_doctor_room);
        hospitalView = findViewById(R.id.tv_doctor_hospital);
        qrCodeView = findViewById(R.id.iv_doctor_qr_code);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_qr_code;
    }
}
