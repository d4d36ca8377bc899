/*
 * Configures the doctor app on top of BaseApplication. Its overrides pick the home, launcher and
 * login activities, the notification icon and a few base-class switches. onCreate fills the shared
 * message-type table and then starts MessageManager. Each numeric message code used by the
 * messaging screens gets a display title from string resources and, for most codes, an avatar
 * drawable. Logout extends the base behaviour by also destroying the RecentContactManager
 * singleton. Startup order matters, because both registration and MessageManager initialisation
 * run after the base onCreate.
 */
package com.zenvator.doctor;

import android.app.Activity;

import com.zenvator.base.BaseApplication;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.ui.login.LauncherActivity;
import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.nim.RecentContactManager;

public class YibaoApplication extends BaseApplication {

    @Override
    public Class<? extends Activity> getMainClass() {
        return HomeActivity.class;
    }

    @Override
    public Class<? extends Activity> getLauncherClass() {
        return LauncherActivity.class;
    }

    @Override
    protected int getAppType() {
        return R.drawable.gyt_icon_wx_share_img;
    }

    @Override
    protected boolean shouldInitNim() {
        return false;
    }

    @Override
    public int getNotificationIconRes() {
        // Same drawable that getNotifyIcon returns, so the two overrides must be changed together
        // to keep the notification icon consistent.
        return R.drawable.gyt_icon_notification;
    }

    @Override
    public Class<? extends Activity> getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    public void logout() {
        // The base logout runs first, and then the recent-contact singleton is destroyed as well.
        super.logout();
        RecentContactManager.getInstance().destroy();
    }

    @Override
    public void onCreate() {
        // super.onCreate() must stay first, because registerNotificationTypes reads
        // getMessageTypeConfig() and MessageManager is initialised with this application, and both
        // depend on the base setup having run.
        super.onCreate();
        registerNotificationTypes();
        MessageManager.getInstance().init(this);
    }

    @Override
    protected int getNotifyIcon() {
        return R.drawable.gyt_icon_notification;
    }

    // Registers the display name and icon for each message type code
    private void registerNotificationTypes() {
        // Codes 1–11 and 20–28 each get a title, and 12–19 are left unregistered. Titles and
        // avatars are keyed by the same integer code, so a new type needs both a setMessageTitle
        // call and a setAvatarResId call with matching numbers.
        getMessageTypeConfig().setMessageTitle(1, getString(R.string.msg_zz));
        getMessageTypeConfig().setMessageTitle(2, getString(R.string.msg_sz));
        getMessageTypeConfig().setMessageTitle(3, getString(R.string.msg_hz));
        getMessageTypeConfig().setMessageTitle(4, getString(R.string.msg_mz));
        getMessageTypeConfig().setMessageTitle(5, getString(R.string.msg_ly));
        getMessageTypeConfig().setMessageTitle(6, getString(R.string.msg_hd));
        getMessageTypeConfig().setMessageTitle(7, getString(R.string.msg_gx));
        getMessageTypeConfig().setMessageTitle(8, getString(R.string.msg_system));
        getMessageTypeConfig().setMessageTitle(9, getString(R.string.msg_jz));
        getMessageTypeConfig().setMessageTitle(10, getString(R.string.msg_dy));
        getMessageTypeConfig().setMessageTitle(11, getString(R.string.msg_doctor_notice));
        getMessageTypeConfig().setMessageTitle(20, getString(R.string.msg_report));
        getMessageTypeConfig().setMessageTitle(21, getString(R.string.msg_txfw_1));
        getMessageTypeConfig().setMessageTitle(22, getString(R.string.msg_yygh));
        getMessageTypeConfig().setMessageTitle(23, getString(R.string.msg_gmcp));
        getMessageTypeConfig().setMessageTitle(24, getString(R.string.msg_fzhz));
        getMessageTypeConfig().setMessageTitle(25, getString(R.string.msg_jgtz));
        getMessageTypeConfig().setMessageTitle(26, getString(R.string.msg_fjzl));

        getMessageTypeConfig().setMessageTitle(27, getString(R.string.msg_presc));
        getMessageTypeConfig().setMessageTitle(28, getString(R.string.msg_order));

        // The avatar codes mirror the title codes except 6, which receives a title above but no
        // setAvatarResId call.
        getMessageTypeConfig().setAvatarResId(1, R.drawable.yb_msg_zz);
        getMessageTypeConfig().setAvatarResId(2, R.drawable.yb_msg_zx);
        getMessageTypeConfig().setAvatarResId(3, R.drawable.yb_msg_hz);
        getMessageTypeConfig().setAvatarResId(4, R.drawable.yb_msg_mz);
        getMessageTypeConfig().setAvatarResId(5, R.drawable.yb_msg_ly);
        getMessageTypeConfig().setAvatarResId(7, R.drawable.yb_msg_gx);
        getMessageTypeConfig().setAvatarResId(8, R.drawable.yb_msg_xt);
        getMessageTypeConfig().setAvatarResId(9, R.drawable.yb_msg_jz);
        getMessageTypeConfig().setAvatarResId(10, R.drawable.yb_msg_dy);
        getMessageTypeConfig().setAvatarResId(11, R.drawable.yb_msg_tz);
        getMessageTypeConfig().setAvatarResId(20, R.drawable.yb_msg_bgjd);
        getMessageTypeConfig().setAvatarResId(21, R.drawable.yb_msg_txfw);
        getMessageTypeConfig().setAvatarResId(22, R.drawable.yb_msg_yygh);
        getMessageTypeConfig().setAvatarResId(23, R.drawable.yb_msg_buy_product);
        getMessageTypeConfig().setAvatarResId(24, R.drawable.yb_msg_fzhz);
        getMessageTypeConfig().setAvatarResId(25, R.drawable.yb_msg_notice);
        getMessageTypeConfig().setAvatarResId(26, R.drawable.yb_msg_tiered_medical);

        getMessageTypeConfig().setAvatarResId(27, R.drawable.yb_msg_presc);
        getMessageTypeConfig().setAvatarResId(28, R.drawable.yb_msg_order);
    }
}
