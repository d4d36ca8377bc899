package com.zenvator.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.http.model.VersionInfo;
import app.userconfig.UserConfig;

import com.zenvator.library.R;

/**
 * New-version alert (extra "version_model"): shows what is new; update opens UpdateApkActivity,
 * ignore keeps the version out of later checks. A required version (isImportant "1") cannot be
 * ignored.
 */
public class UpdateApkAlertActivity extends BaseActivity implements View.OnClickListener {

    private VersionInfo versionInfo;
    private TextView contentView;
    private View ignoreButton;
    private View updateButton;

    @Override
    protected boolean needLogin() {
        // The launch screen checks the version before login.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_apk_alert;
    }

    @Override
    protected void initViews() {
        contentView = findViewById(R.id.tv_content);
        ignoreButton = findViewById(R.id.b_negative);
        updateButton = findViewById(R.id.b_positive);
    }

    @Override
    protected void initData() {
        versionInfo = (VersionInfo) getIntent().getSerializableExtra("version_model");
        contentView.setText(versionInfo.getDescription());
        if ("1".equals(versionInfo.getIsImportant())) {
            ignoreButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {
        ignoreButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            Intent intent = new Intent(this, UpdateApkActivity.class);
            intent.putExtra("version_model", versionInfo);
            startActivity(intent);
        } else {
            // Every request sends the ignored versions (UserConfig.getIgnoreVersions), e.g. "5,7".
            UserConfig config = getUserManager();
            String ignored = config.getUserValue("ignoreVersionKey");
            config.saveString("ignoreVersionKey", TextUtils.isEmpty(ignored)
                    ? versionInfo.getVersionCode() : ignored + "," + versionInfo.getVersionCode());
        }
        finish();
    }
}
