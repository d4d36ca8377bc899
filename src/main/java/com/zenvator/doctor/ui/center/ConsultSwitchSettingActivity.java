/*
 * Shows the online consultation switch from the cached "serviceOnlineStatus" flag. A tap sends the
 * opposite value to the server. Only a successful response saves the new value and flips the
 * switch, so a failure leaves both unchanged and shows the error text.
 */
package com.zenvator.doctor.ui.center;

import android.view.View;

import app.http.request.ApiRequest;
import app.net.push.OnlineStatusRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.CheckedImageView;

public class ConsultSwitchSettingActivity extends BaseActivity {
    private CheckedImageView onlineSwitch;

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_consulting_switch, true);
        onlineSwitch = findViewById(R.id.ivOnline);
    }

    @Override
    protected void initData() {
        onlineSwitch.setChecked(getUserManager().getBoolean("serviceOnlineStatus"));
    }

    @Override
    protected void initEvents() {
        onlineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineStatusRequest request = new OnlineStatusRequest(v.getContext());
                // Captured at tap time, so the callback uses that state. For example, checked true
                // sends false, and success saves false and unchecks the switch.
                final boolean checked = onlineSwitch.isChecked();
                request.updateStatus(!checked);
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String requestKey, String errorCode, int errorType) {
                        showShortToastText(errorCode);
                    }

                    @Override
                    public void onSuccess(String requestKey, String successMsg, Void aVoid) {
                        getUserManager().saveBoolean("serviceOnlineStatus", !checked);
                        onlineSwitch.setChecked(!checked);
                    }
                });
                request.executeWithProgress(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consult_switch_setting;
    }
}
