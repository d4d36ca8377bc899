/*
 * Settings screen whose single onClick sends each row to its destination: the verification-code
 * screen in RESETPW mode, feedback, a customer-service picker that calls or dials the chosen
 * entry, version info, the privacy policy page opened through LoadUrlActivity with a title and
 * URL, and a confirmed logout. Logout sends a logout request and signs out of the
 * instant-messaging SDK only after the positive button is pressed.
 */
package com.zenvator.doctor.ui.center;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.dialog.picker.BottomListDialog;
import app.dialog.picker.MessageDialog;
import app.user.LogoutRequest;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.base.VersionActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.ui.register.ValidCodeActivity;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View feedbackView;// 反馈
    private View updatePwdView;// 修改密码
    private View customerServiceView;// 客服热线
    private View versionView;// 版本信息
    private View privacyPolicyView;// 隐私策略
    private View logoutView;// 退出登录

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_setting, true);

        feedbackView = findViewById(R.id.ll_feedback);
        updatePwdView = findViewById(R.id.ll_update_pwd);
        customerServiceView = findViewById(R.id.ll_customer_service);
        versionView = findViewById(R.id.ll_version);
        privacyPolicyView = findViewById(R.id.ll_privacy_policy);
        logoutView = findViewById(R.id.tv_exit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvents() {
        // All six rows share this activity as their listener; onClick tells them apart by
        // comparing view references.
        feedbackView.setOnClickListener(this);
        updatePwdView.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == updatePwdView) {
            // 跳转到修改密码页面
            Intent intent = new Intent(this, ValidCodeActivity.class);
            // The password change reuses the verification-code screen, with the RESETPW type extra
            // selecting its flow.
            intent.putExtra("type", "RESETPW");
            startActivity(intent);
        } else if (view == feedbackView) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (view == customerServiceView) {
            // 底部弹出对话框
            BottomListDialog dialog = new BottomListDialog(this, getString(R.string.yb_customer_service_dialog_title));
            // Items come from a string array; the chosen item's text reaches onSelected as value.
            dialog.addItemsRes(R.array.yb_customer_service_content);
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onSelected(int index, String value) {
                    // The picked array item is used as the phone number. ACTION_CALL places the
                    // call without a dial screen and needs the CALL_PHONE permission; without it
                    // the dial screen opens with the number.
                    String action = ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                    // The item text is appended to "tel:" unchanged, so the array entries must be
                    // dialable numbers.
                    Intent intent = new Intent(action, Uri.parse("tel:" + value));
                    startActivity(intent);
                }
            });
            dialog.show();
        } else if (view == versionView) {
            // 版本更新
            startActivity(new Intent(this, VersionActivity.class));
        } else if (view == privacyPolicyView) {
            // 隐私策略
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", getString(R.string.yb_privacy_policy));
            // The page address is written in the code, not read from resources.
            intent.putExtra("url", "https://static.example/h5/app/agreement.html");
            startActivity(intent);
        } else if (view == logoutView) {
            // 退出登录
            MessageDialog.showDialog(this, getString(R.string.yb_tips), getString(R.string.yb_logout_content),
                    getString(R.string.yb_cancel), getString(R.string.yb_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts; any other button does nothing here.
                            if (which == DialogInterface.BUTTON_POSITIVE) {//确定
                                // No callback is set, so the request's result is not handled here;
                                // no progress dialog is shown.
                                new LogoutRequest(SettingActivity.this).executeWithProgress(false);
                                NIMClient.getService(AuthService.class).logout();//退出网易云信
                            }
                        }
                    });

        }
    }
}
