/*
 * Splash screen that fades in its layout for one second while it decides where to send the user.
 * If userCode, password and sessionSecret are all stored and the application already has a home
 * screen, it goes straight to HomeActivity, passing on any notification or FCM push content.
 * Otherwise it runs a version check, copies a bundled database off the main thread, and then
 * either logs in automatically (LoginRequest followed by LoginTask) or opens LoginActivity.
 * homeIntent and animationDone link the network path to the animation: whichever of the two
 * finishes last starts the chosen screen.
 */
package com.zenvator.doctor.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.http.request.ApiRequest;
import app.net.service.VersionCheckRequest;
import app.user.LoginRequest;
import app.util.Logger;
import app.util.NetworkUtils;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class LauncherActivity extends BaseActivity {

    /**
     * Destination chosen by the login path, or null while that path is still running;
     * onAnimationEnd starts it if it is already set.
     */
    private Intent homeIntent;
    /**
     * Set only when the fade ends; before that, the login callbacks just store homeIntent and
     * leave navigation to onAnimationEnd.
     */
    private boolean animationDone;
    /**
     * Set when the version check fails with 2002 and errorMsg is not "1"; onResume then starts the
     * copy task once.
     */
    private boolean updateRequired;
    private String userCode, password;
    private Dialog loadingDialog;

    private void checkVersion() {
        ApiRequest<Void> apiRequest = new VersionCheckRequest(this, false);
        apiRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String requestId, String errorMsg, int errorCode) {
                // 2001 continues as if the check had passed, 2002 may defer the copy to onResume,
                // and any other code starts nothing here.
                switch (errorCode) {
                    case 2001:
                        startCopyTask();
                        break;
                    case 2002:
                        updateRequired = !"1".equals(errorMsg);
                        break;
                }
            }

            @Override
            public void onSuccess(String requestId, String responseMsg, Void data) {
                startCopyTask();
            }
        });
        apiRequest.executeWithProgress(false);
    }

    private void startCopyTask() {
        // The thread-pool executor lets the copy run in parallel with other AsyncTasks instead of
        // queueing on the default serial executor.
        new CopyDbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        ApiRequest<Void> apiRequest = new LoginRequest(this);
        apiRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String requestId, String errorMsg, int errorCode) {
                showLongToastText(errorMsg);
                gotoLogin();
            }

            @Override
            public void onSuccess(String requestId, String responseMsg, Void data) {
                // Second login step, run only after LoginRequest succeeds; a failure at either
                // step shows the message and falls back to the login screen.
                ApiRequest<Void> apiRequest = new LoginTask(LauncherActivity.this);
                apiRequest.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String requestId, String errorMsg, int errorCode) {
                        showLongToastText(errorMsg);
                        gotoLogin();
                    }

                    @Override
                    public void onSuccess(String requestId, String responseMsg, Void data) {
                        homeIntent = new Intent(LauncherActivity.this, HomeActivity.class);
                        // Carries the launch extras, such as notification content, through to the
                        // home screen.
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            homeIntent.putExtras(getIntent().getExtras());
                        }
                        // While the fade is still running, only homeIntent is stored;
                        // onAnimationEnd starts it later.
                        if (animationDone) {
                            loadingDialog.dismiss();
                            startActivity(homeIntent);
                            finish();
                        }
                    }
                });
                apiRequest.executeWithProgress(false);
            }
        });
        apiRequest.executeWithProgress(false);
    }

    private void gotoLogin() {
        homeIntent = new Intent(LauncherActivity.this, LoginActivity.class);
        if (animationDone) {
            loadingDialog.dismiss();
            startActivity(homeIntent);
            finish();
        }
    }

    private void gotoHomeFromPush(String pushPayload) {
        // Both sessionID and sessionType must be present as strings; sessionType goes through
        // Integer.valueOf, which throws NumberFormatException on non-numeric text.
        Map pushMap = JSON.parseObject(pushPayload, Map.class);
        String sessionId = (String) pushMap.get("sessionID");
        String sessionType = (String) pushMap.get("sessionType");
        if (sessionId != null && sessionType != null) {
            // An empty message with time 0 carries only the session id and type, which is enough
            // for home to open that conversation.
            IMMessage imMessage = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0l);
            Intent intent = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", imMessage);
            gotoHome(intent);
        } else {
            gotoHome(null);
        }
    }

    private void gotoHomeFromNotification(Intent intent) {
        ArrayList imMessages = (ArrayList) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // Only a single message is forwarded; a missing list or two or more messages opens home
        // with no extra.
        if (null != imMessages && imMessages.size() == 1) {
            Intent intent2 = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) imMessages.get(0));
            gotoHome(intent2);
        } else {
            gotoHome(null);
        }
    }

    private void gotoHome(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(LauncherActivity.this, HomeActivity.class);
        // CLEAR_TOP makes an existing HomeActivity in the task come forward with the activities
        // above it removed, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initData() {
        userCode = getUserManager().getUserValue("userCode");
        password = getUserManager().getUserValue("password");
        String sessionSecret = getUserManager().getUserValue("sessionSecret");
        boolean hasHome = getBaseApplication().hasHome();
        Logger.d("LauncherActivity", "zw======oncreate hasHome=" + hasHome);
        // If any credential is missing or there is no home screen, the app takes the full path;
        // loadingDialog is created only here, so the direct path has none.
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(password) || TextUtils.isEmpty(sessionSecret) || !hasHome) {
            loadingDialog = ApiRequest.createLoginDialog(this);
            checkVersion();
        } else {
            Logger.d("LauncherActivity", "zw====== gotoHome");
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    gotoHomeFromNotification(intent);
                } else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
                    gotoHomeFromPush(NIMClient.getService(MixPushService.class).parseFCMPayload(intent));
                } else {
                    gotoHome(intent);
                }
            } else {
                gotoHome(null);
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        // Fades the content from 10% to full opacity over 1000 ms, and the end of the fade acts as
        // the second gate for navigation.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
        alphaAnim.setDuration(1000);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationDone = true;
                // The login path finished first, so navigation happens now; otherwise the dialog
                // is shown while the network work continues, but only when online.
                if (homeIntent != null) {
                    startActivity(homeIntent);
                    LauncherActivity.this.finish();
                } else {
                    // The path straight home (a session and a home screen) makes no loading dialog.
                    if (loadingDialog != null && NetworkUtils.isConnected(LauncherActivity.this)
                            && !loadingDialog.isShowing())
                        loadingDialog.show();
                }
            }
        });
        ((ViewGroup) getWindow().getDecorView()).getChildAt(0).startAnimation(alphaAnim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updateRequired) {
            // Cleared before starting so one return to the screen runs the copy only once.
            updateRequired = false;
            startCopyTask();
        }
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    /**
     * 拷贝文件任务
     */
    private class CopyDbTask extends AsyncTask<String, String, String> {

        private void copyDatabase() {
            // An existing database is never overwritten; after a failed copy the partial file is
            // deleted, so the next launch copies again.
            File outFile = getDatabasePath("yb_02.db");
            if (outFile.exists()) return;
            InputStream inStream = null;
            FileOutputStream outStream = null;
            try {
                outFile.getParentFile().mkdirs();
                inStream = getAssets().open("yb_02.db");
                outStream = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; each chunk writes only
                // the bytes actually read.
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            } catch (IOException ex) {
                Logger.e(ex);
                outFile.delete();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException iox) {
                    Logger.e(iox);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            copyDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Logger.d("LauncherActivity", "zw===============AppInitTask onPostExecute");
            // Only userCode and password are checked here; sessionSecret matters only for the
            // direct-to-home choice in initData.
            if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(password)) {
                gotoLogin();
            } else {
                autoLogin();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the fade has not ended yet, onAnimationEnd shows the dialog instead.
            if (animationDone && !loadingDialog.isShowing())
                loadingDialog.show();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return android.R.color.transparent;
    }
}
