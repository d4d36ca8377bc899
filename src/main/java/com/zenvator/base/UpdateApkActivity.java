/*
 * Update screen that starts the download as soon as it opens. initData reads the VersionInfo
 * extra, shows a downloading text and passes its download URL and a cache file to
 * FileUtils.downloadFile. On success the text changes and an ACTION_VIEW intent with the apk MIME
 * type opens the file through the URI from FileUtils.getFileUri. On failure only the text changes.
 * Both callbacks post to the UI thread before they touch the view.
 */
package com.zenvator.base;

import android.content.Intent;
import android.widget.TextView;

import app.http.model.VersionInfo;
import app.util.FileUtils;

import com.zenvator.library.R;

import java.io.File;

/**
 * Downloads the new version's apk (extra "version_model"), shows how it went and then opens the
 * installer.
 */
public class UpdateApkActivity extends BaseActivity {

    /**
     * Status line, only written inside runOnUiThread or from initData.
     */
    private TextView progressView;

    @Override
    protected boolean needLogin() {
        // Opened from the version alert, which can come before login.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_apk;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_update_apk_title, true);
        progressView = findViewById(R.id.tv_progress);
    }

    @Override
    protected void initData() {
        // The extra is required: without it this is null and getDownloadUrl throws.
        VersionInfo versionInfo = (VersionInfo) getIntent().getSerializableExtra("version_model");
        progressView.setText(R.string.yb_update_apk_downloading);
        // Every update uses the same name in the app's cache directory.
        File apkFile = new File(getCacheDir(), "update.apk");
        // The callbacks come on OkHttp's thread.
        FileUtils.downloadFile(versionInfo.getDownloadUrl(), apkFile, new FileUtils.DownloadCallback() {
            @Override
            public void onSuccess(final File file) {
                // Views may only be touched on the UI thread, so the status and the installer
                // launch are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setText(R.string.yb_update_apk_success);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileUtils.getFileUri(UpdateApkActivity.this, file),
                                "application/vnd.android.package-archive");
                        // Lets the app that handles the intent read the URI from getFileUri;
                        // without the grant it may be refused access to the file.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setText(R.string.yb_update_apk_failure);
                    }
                });
            }
        });
    }

    @Override
    protected void initEvents() {
    }
}
