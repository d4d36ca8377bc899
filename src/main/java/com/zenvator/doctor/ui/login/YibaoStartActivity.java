/*
 * Splash screen that fades in a logo and decides where to go next. If a stored userCode, password
 * and sessionSecret all exist and the session manager has home data, it passes the launching
 * intent straight to the home screen. Otherwise it shows a loading dialog and sets up a session
 * request whose success, or error code 2001, runs AppInitTask. That task copies the bundled
 * yb_01.db from assets when the database lacks a doctor_title table, then either goes to login or
 * logs in and loads home data. The chosen target is kept in nextIntent and started by whichever
 * finishes last, the animation or the network flow.
 */
package com.zenvator.doctor.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.net.home.HomeDataRequest;
import com.zenvator.net.ApiCallbacks;
import com.zenvator.net.session.ApiRequest;
import com.zenvator.net.login.LoginRequest;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class YibaoStartActivity extends YibaoActivity {
    private Dialog loadingDialog;
    /**
     * Target screen, set by the network flow; null means no result yet.
     */
    private Intent nextIntent;
    /**
     * Set when the fade-in ends; network callbacks check it so they start nextIntent only after
     * the animation has played.
     */
    private boolean animationFinished;
    /**
     * Set by the 2002 session error and read in onResume.
     */
    private boolean needsHomeRefresh;

    private String userCode;

    private String password;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        userCode = getAppData().getString("userCode");
        password = getAppData().getString("password");
        String session = getAppData().getString("sessionSecret");
        boolean hasHome = getSessionManager().hasHomeData();
        LogUtils.log("YibaoStartActivity", "zw======oncreate hasHome=" + hasHome);
        // Any missing credential or missing home data sends the slow path through the session
        // check.
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(password) || TextUtils.isEmpty(session) || !hasHome) {
            loadingDialog = ApiCallbacks.showLoadingDialog(this);
            checkSession();
        } else {
            LogUtils.log("YibaoStartActivity", "zw====== gotoHome");
            Intent intent = getIntent();
            // Reusing the launching intent carries its extras and data to the home screen;
            // setFlags replaces any flags it had with FLAG_ACTIVITY_CLEAR_TOP.
            intent.setClass(this, YibaoHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initListener() {
        // Fades from 10% to full opacity over one second.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinished = true;
                // If the network flow already chose a target, it is started now, because that flow
                // skipped the start while the animation was still running.
                if (nextIntent != null) {
                    startActivity(nextIntent);
                    finish();
                } else if (NetworkUtils.isAvailable(YibaoStartActivity.this) && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
        findViewById(R.id.ivStart).startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsHomeRefresh is set by error 2002 when info is not "1". The next resume runs
        // initialization once.
        if (needsHomeRefresh) {
            needsHomeRefresh = false;
            AppInitTask appInitTask = new AppInitTask();
            appInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // 初始化应用数据库
    private void initAppData() {
        // 初始化数据库
        AppInitTask task = new AppInitTask();
        // THREAD_POOL_EXECUTOR lets the copy run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void checkSession() {
        ApiRequest sessionRequest = new ApiRequest(this, false);
        sessionRequest.setCallback(new ApiCallbacks.ResultCallback<Void>() {
            @Override
            public void onSuccess(String action, String info, Void data) {
                initAppData();
            }

            @Override
            public void onError(String action, String info, int code) {
                // Codes other than 2001 and 2002 do nothing, so the screen keeps waiting with
                // nextIntent still null.
                switch (code) {
                    case 2001:
                        initAppData();
                        break;
                    case 2002:
                        needsHomeRefresh = !"1".equals(info);
                        break;
                    default:
                        break;
                }
            }
        });
        sessionRequest.setShowDialog(false);
    }

    private void gotoLogin() {
        // The target is stored even while the animation runs; onAnimationEnd then starts it.
        nextIntent = new Intent(this, LoginActivity.class);
        if (animationFinished) {
            loadingDialog.dismiss();
            startActivity(nextIntent);
            finish();
        }
    }

    private void loginAndEnterHome() {
        // Home data is requested only inside the login success callback, so both must succeed
        // before the home screen opens; a failure at either step shows the error and goes to
        // login.
        LoginRequest loginRequest = new LoginRequest(this);
        loginRequest.setCallback(new ApiCallbacks.ResultCallback<Void>() {
            @Override
            public void onSuccess(String action, String info, Void data) {
                HomeDataRequest request = new HomeDataRequest(YibaoStartActivity.this);
                request.setCallback(new ApiCallbacks.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String action, String info, Void data) {
                        nextIntent = new Intent(YibaoStartActivity.this, YibaoHomeActivity.class);
                        // Copies whatever extras launched the splash onto the home intent.
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            nextIntent.putExtras(getIntent().getExtras());
                        }
                        // Before the animation ends the intent is only stored, and onAnimationEnd
                        // starts it.
                        if (animationFinished) {
                            loadingDialog.dismiss();
                            startActivity(nextIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String action, String info, int code) {
                        handleError(info);
                        gotoLogin();
                    }
                });
                request.setShowDialog(false);
            }

            @Override
            public void onError(String action, String info, int code) {
                handleError(info);
                gotoLogin();
            }
        });
        loginRequest.setShowDialog(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled: RESULT_OK retries login and home loading, and any
        // other result goes to login.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                loginAndEnterHome();
            } else {
                gotoLogin();
            }
        }
    }

    // APP初始化，把数据库拷贝至data/data目录
    private class AppInitTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before the animation ends the dialog is not shown here; onAnimationEnd shows it then
            // if the network is available.
            if (animationFinished && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            copyDatabaseIfNeeded();
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            LogUtils.log("YibaoStartActivity", "zw===============AppInitTask onPostExecute");
            // Missing credentials skip the login request entirely.
            if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(password)) { // 账号密码不存在的时候
                gotoLogin();
            } else {
                loginAndEnterHome();
            }
        }

        /**
         * Copies only when needed: if the file exists and has a doctor_title table, it returns
         * early; if the file is missing, or exists without that table (count 0), the asset is
         * copied over it.
         */
        private void copyDatabaseIfNeeded() {
            File destFile = getDatabasePath("yb_01.db");
            if (destFile.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("yb_01.db"), null);
                Cursor cursor = db.rawQuery(
                        "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='doctor_title'", null);
                boolean tableExists = false;
                if (cursor != null) {
                    // count(*) always yields one row, so a value above zero means the table is
                    // present.
                    tableExists = cursor.moveToFirst() && cursor.getInt(0) > 0;
                    cursor.close();
                }
                db.close();
                if (tableExists) {
                    return;
                }
            }

            InputStream in = null;
            FileOutputStream out = null;
            try {
                // The databases directory may not exist before any database has been created, so
                // it is made first.
                destFile.getParentFile().mkdirs();
                in = getAssets().open("yb_01.db");
                out = new FileOutputStream(destFile);
                // Copies in 1024-byte chunks; the loop stops when read returns -1 at the end of
                // the asset.
                byte[] bytes = new byte[1024];
                int len;
                while ((len = in.read(bytes)) > 0) {
                    out.write(bytes, 0, len);
                }
            } catch (IOException e) {
                // A failed copy is logged and its partial file removed; onPostExecute still
                // continues to login.
                LogUtils.logException(e);
                destFile.delete();
            } finally {
                // Closes whichever streams were opened, and logs any error from closing.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        // The splash draws under a transparent status bar and, below, turns off the title bar.
        return android.R.color.transparent;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }
}
