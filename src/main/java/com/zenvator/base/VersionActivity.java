/*
 * Version screen. initViews shows the current version name from the user manager. A click on the
 * check text builds a VersionCheckRequest and runs it with a progress indicator. A failure shows
 * the server message unless the HTTP code is 2002; a success shows the message as well. There is
 * nothing else to load, so initData is empty.
 */
package com.zenvator.base;

import android.view.View;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.net.service.VersionCheckRequest;

import com.zenvator.library.R;

/**
 * Version screen: shows the app's version and checks the server for a newer one.
 */
public class VersionActivity extends BaseActivity {

    private TextView checkView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_version_title, true);
        TextView versionView = findViewById(R.id.tv_version);
        // The version name comes from getUserManager and is formatted into the yb_version_current
        // string.
        versionView.setText(getString(R.string.yb_version_current, getUserManager().getVersionName()));
        checkView = findViewById(R.id.tv_check_update);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvents() {
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request is built on each click, so repeated clicks each send their own
                // check.
                VersionCheckRequest request = new VersionCheckRequest(VersionActivity.this, true);
                // The result type is Void, so only the code and message of the reply are used.
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String code, String message, int httpCode) {
                        // 2002 is a newer version: ApiRequest has opened UpdateApkAlertActivity.
                        if (httpCode != 2002) {
                            showShortToastText(message);
                        }
                    }

                    @Override
                    public void onSuccess(String code, String message, Void result) {
                        // The server's message is shown as is; no version data is read here.
                        showShortToastText(message);
                    }
                });
                request.executeWithProgress(true);
            }
        });
    }
}
