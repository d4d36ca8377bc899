/*
 * Application base class that keeps a process-wide instance, tracks live activities through
 * lifecycle callbacks and installs itself as the default uncaught exception handler. onCreate sets
 * up the database, the message broadcast helper with the notification icon, the crash handler and
 * the lifecycle registration. The static block sets the default refresh header and footer for
 * SmartRefreshLayout. The activity and service lists feed bulk actions that finish screens, log
 * out, or stop everything and kill the process. Pending ApiRequest objects wait per activity and
 * run when that activity resumes, or are dropped when it is destroyed.
 */
package com.zenvator.base;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.util.Logger;
import app.util.MsgBroadcast;

import com.netease.nim.common.DemoCache;
import com.netease.nim.common.NimApplication;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zenvator.library.R;
import com.zenvator.widget.YbRefreshFooter;
import com.zenvator.widget.YbRefreshHeader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 应用BaseApplication
 */
public abstract class BaseApplication extends NimApplication implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static BaseApplication instance;
    public static String packageName;
    public static int appType;

    public MsgBroadcast pushManager;

    /**
     * Taken by the methods that walk or clear the activity list in bulk.
     */
    public final static Object lock = new Object();

    /**
     * Application所有的Activity集合
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Application所有的Service集合
     */
    private List<Service> services = new ArrayList<>();
    /**
     * Requests waiting for an activity to resume; each is matched to an activity by equality of
     * its context.
     */
    private List<ApiRequest> activityListeners = new ArrayList<>();

    private UserConfig userManager;

    /**
     * Handler对象
     */
    private Handler handler;

    /**
     * The default exception handler
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    static {
        // Runs once when the class loads, so every SmartRefreshLayout without its own header or
        // footer gets these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//全局设置主题颜色
                return new YbRefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new YbRefreshFooter(context);
            }
        });
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    /**
     * Default 0; onCreate passes it to the broadcast helper, and getNotificationIconRes exposes it
     * for the IM notifications.
     */
    protected int getNotifyIcon() {
        return 0;
    }

    /**
     * Small icon of the IM notifications.
     */
    public int getNotificationIconRes() {
        return getNotifyIcon();
    }

    protected int getAppType() {
        return 0;
    }

    /**
     * 异常处理，处理完成后是否需要完全退出应用程序
     *
     * @param ex 异常实例
     */
    private boolean handleCrash(Throwable ex) {
        // A toast needs a looper, which the crashing thread may lack, so a new thread prepares its
        // own and shows the toast there. This method returns true for every input, so
        // uncaughtException takes the exit path.
        if (ex == null) {
            return true;
        }

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(BaseApplication.this, R.string.yb_app_exception_exit_toast, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        ex.printStackTrace();

        return true;
    }

    /**
     * The request stays queued until the activity given by its context resumes or is destroyed.
     */
    public void addActivityListener(ApiRequest listener) {
        activityListeners.add(listener);
    }

    /**
     * 退出应用程序
     *
     * @param status 退出状态
     */
    public void exit(int status) {
        // Any status finishes all activities and stops all services; only status 0 also kills the
        // process. For example, restartApp(1, id) clears the screens but leaves the process
        // running.
        stopAll();
        if (status == 0) {
            unregisterActivityLifecycleCallbacks(this);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected MixPushConfig buildMixPushConfig() {
        MixPushConfig config = new MixPushConfig();
        try {
            // Reads the four push keys from manifest meta-data, each defaulting to an empty
            // string; if the package lookup fails, the config keeps its field defaults.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            config.xmAppId = info.metaData.getString("XM_APP_ID", "");
            config.xmAppKey = info.metaData.getString("XM_APP_KEY", "");
            config.xmCertificateName = info.metaData.getString("XM_CERTIFICATE_NAME", "");
            config.hwCertificateName = info.metaData.getString("HW_CERTIFICATE_NAME", "");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
        }
        return config;
    }

    public void restartApp(final int status, int hintInfoId) {
        Toast.makeText(this, hintInfoId, Toast.LENGTH_SHORT).show();
        // Exit is delayed one second so the toast appears before the screens close.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exit(status);
            }
        }, 1000);
    }

    public void finishOtherActivities(Activity activity) {
        synchronized (lock) {
            // Skips every activity of the argument's class, not only that instance, so other
            // copies of the same screen stay open too.
            for (Activity activity1 : activities) {
                if (activity.getClass() == activity1.getClass()) {
                    continue;
                }
                activity1.finish();
            }
        }
    }

    public UserConfig getUserManager() {
        // Created lazily on first use; init receives the subclass's shouldInitNim flag.
        if (userManager == null) {
            userManager = UserConfig.getInstance();
            userManager.init(this, shouldInitNim());
        }
        return userManager;
    }

    @Override
    protected LoginInfo getLoginInfo() {
        // Both the user id and the IM id must be non-empty. The IM id serves as both account and
        // token of the login info, and its lower-case form is cached as the account.
        String account = getUserManager().getUserValue("userId");
        String token = getUserManager().getUserValue("userImid");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            DemoCache.setAccount(token.toLowerCase());
            return new LoginInfo(token, token);
        } else {
            return null;
        }
    }

    public void goBackToMain() {
        Logger.d("YibaoBaseApplication", "goBackToMain");
        synchronized (lock) {
            for (Activity activity : activities) {
                // Compares class names, so every instance of the main screen stays and all other
                // activities finish.
                if (getMainClass().getName().equals(activity.getClass().getName())) {
                    continue;
                }
                activity.finish();
            }
        }
    }

    /**
     * Whether the main screen was created in this process (LauncherActivity then goes straight to it).
     */
    public boolean hasHome() {
        return getUserManager().hasHome();
    }

    /**
     * Names and icons of the message types (set at start by the subclass).
     */
    public UserConfig getMessageTypeConfig() {
        return getUserManager();
    }

    /**
     * True when any activity that was created and not yet destroyed belongs to the main class,
     * whether or not it is visible.
     */
    public boolean isMainActivityShown() {
        synchronized (lock) {
            for (Activity activity : activities) {
                if (getMainClass() == activity.getClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void logout() {
        getUserManager().logout();
        // 结束所有Activity
        synchronized (lock) {
            for (Activity activity : activities) {
                activity.finish();
            }
            // Cleared here, so the destroy callbacks that follow find nothing left to remove.
            activities.clear();
        }
        // 跳转到登录页面
        Intent intent = new Intent(this, getLoginClass());
        // NEW_TASK is needed to start an activity from an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // 结束所有Service
        for (Service service : services) {
            service.stopSelf();
        }
        services.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each created activity is recorded here until onActivityDestroyed removes it.
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 界面跳转重连接口
        if (!activityListeners.isEmpty()) {
            // executeWithProgress receives true only for the first matching request; with three
            // queued for one activity, only one gets true. Matches are removed after the loop,
            // because removing inside the for-each would throw ConcurrentModificationException.
            boolean isFirst = true;
            List<ApiRequest> temps = new ArrayList<>();
            for (ApiRequest listener : activityListeners) {
                if (listener.getContext().equals(activity)) {
                    listener.executeWithProgress(isFirst);
                    isFirst = false;
                    temps.add(listener);
                }
            }
            activityListeners.removeAll(temps);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops requests whose activity is gone, so they never run.
        if (!activityListeners.isEmpty()) {
            List<ApiRequest> temps = new ArrayList<>();
            for (ApiRequest listener : activityListeners) {
                if (listener.getContext().equals(activity)) {
                    temps.add(listener);
                }
            }
            activityListeners.removeAll(temps);
        }
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance and packageName are set before the helpers below start.
        instance = this;
        LitePal.initialize(this);
        packageName = getPackageName();
        appType = getAppType();
        pushManager = MsgBroadcast.getInstance();
        pushManager.init(this, getNotifyIcon());
        // The previous handler is kept so uncaughtException can pass the crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Created here on the main thread, so restartApp's delayed exit runs on the main looper.
        handler = new Handler();
        registerActivityLifecycleCallbacks(this);
    }

    public void stopAll() {
        synchronized (lock) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
            for (Service service : services) {
                service.stopSelf();
            }
            services.clear();
        }
    }

    /**
     * 主界面类
     *
     * @return class
     */
    public abstract Class<? extends Activity> getMainClass();

    /**
     * 登录界面类，用来退出登录时跳转到登录界面
     *
     * @return class
     */
    public abstract Class<? extends Activity> getLoginClass();

    /**
     * 启动界面类
     *
     * @return class
     */
    public abstract Class<? extends Activity> getLauncherClass();

    /**
     * Default false; passed to UserConfig.init on the first getUserManager call.
     */
    protected boolean shouldInitNim() {
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The one-second sleep gives the crash toast time to appear; exit(0) then kills the
        // process.
        if (!handleCrash(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.e(e);
            }
            exit(0);
        }
    }
}
