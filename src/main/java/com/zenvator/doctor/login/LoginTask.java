/*
 * Posts a doctor profile request and, on a valid reply, stores the user's identity fields in the
 * app config. It then seeds default home-message rows and logs in to the NetEase IM service with
 * the returned IM id. The request reports success only after the IM login callback succeeds, and
 * it passes a null payload. Every failure path goes through the overridden dispatchFailure with
 * code 2001, so the config session is logged out each time. These paths include HTTP failure, JSON
 * errors, a disallowed status and IM login errors.
 */
package com.zenvator.doctor.login;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.JsonUtils;
import app.util.Logger;

import com.netease.nim.common.DemoCache;
import com.netease.nim.common.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginTask extends ApiRequest<Void> {

	/**
	 * Config handle taken once in the constructor; the success handler writes the login fields to
	 * it and dispatchFailure logs it out.
	 */
	private UserConfig session;
    public LoginTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/doctor/simpleInfo");
        session = getAppConfig();
    }

    // 写入默认的消息类型
    private void initDefaultMsgTypes() {
        // Inserts a home-message row for biz types 2, 3, 7, 1, 4 and 8, each flagged to show on
        // the home screen; types that already have a row are left as they are.
        saveMsgType(2,true);
        saveMsgType(3,true);
        saveMsgType(7,true);
        saveMsgType(1,true);
        saveMsgType(4, true);
        saveMsgType(8, true);
    }

    /**
     * Insert-if-absent: a row is written only when the query by msg_biz_type finds nothing or the
     * resolver returns a null cursor, so an existing row keeps its old title and flag. The values
     * are built before that check even when they end up unused.
     */
    private void saveMsgType(int msgBiztype, boolean isShownHome) {
        ContentValues values = new ContentValues();
        Cursor cursor = getContext().getContentResolver().query(DBProvider.HOME_MESSAGE_URI,
                null, " msg_biz_type =?",
                new String[]{msgBiztype + ""}, null);
        values.put("msg_title", getAppConfig().getMessageTitle(msgBiztype));
        values.put("msg_biz_type", msgBiztype + "");
        values.put("is_show_home", isShownHome);
        if (cursor == null || cursor.getCount() == 0) {
            getContext().getContentResolver().insert(DBProvider.HOME_MESSAGE_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

	@Override
	public void dispatchFailure(String tag, String msg, int what) {
		// onFailure, the JSON catch and the IM callbacks all call this method, so each of them
		// also logs the session out after the base class has reported the failure.
		super.dispatchFailure(tag, msg, what);
        session.logout();
    }

	@Override
	protected Dialog createDialog() {
        return ApiRequest.createRequestDialog(getContext());
    }

	@Override
	protected void onSuccess2(String url, String result, String tag, String msg) {
        try {
            JSONObject data = new JSONObject(result);
            String imId = JsonUtils.getString(data, "imid");// 获取IMId
            // The IM id is handed to the config before it is stored under userImid. The fields
            // below are written before the status check, so they are already saved when a
            // disallowed status later fails the login.
            session.rechangeImDatabase(imId);
            session.saveString("userImid",imId);
            session.saveString("userId", JsonUtils.getString(data, "uid"));
            session.saveString("userType", "1");
            session.saveString("userName", JsonUtils.getString(data, "name"));
            session.saveString("userAvatar", JsonUtils.getString(data, "avatar"));
            // userHasService is true only when serviceCode is exactly "1".
            session.saveBoolean("userHasService", JsonUtils.getString(data, "serviceCode").equals("1"));
            String status = JsonUtils.getString(data, "status");
            session.saveString("userStatus", status);
            session.saveBoolean("serviceOnlineStatus", true);
            // 关闭数据库
            getContext().getContentResolver().call(DBProvider.HOME_MESSAGE_URI,
                    "close_db", null, null);
            // 默认消息列表
            initDefaultMsgTypes();
            // 刷新MESSAGE_MANAGER里面存取的userId
            MessageManager.getInstance().refreshUserId();

            // Only statuses 0, 1, 2, 3, 4, 7 and 8 go on to IM login. Any other value, for example
            // "5" or an empty string, takes the else branch and fails with the plain reminder
            // text.
            if ("0".equals(status) || "1".equals(status) || "2".equals(status) || "3".equals(status)
                    || "4".equals(status) || "7".equals(status) || "8".equals(status)) {
                // The IM id is used as both account and token.
                LoginInfo info = new LoginInfo(imId, imId);
                NimUIKit.login(info, new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // 初始化DemoCache
                        DemoCache.setAccount(param.getAccount());
                        configureNotifications();
                        Logger.debug("imlogin", "im登录成功");
                        // Success reaches the caller only here, after the IM session exists and
                        // notifications are configured.
                        dispatchSuccess(tag, msg, null);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Codes 302 and 404 only change the log text, and every code yields the
                        // same kind of failure. For example, 408 gives the reminder text, a space,
                        // and the error-code string formatted with "408".
                        if (code == 302 || code == 404) {
                            Logger.debug("imlogin", "im帐号或密码错误");
                        } else {
                            Logger.debug("imlogin", "im登录失败: " + code);
                        }
                        String err = getString2(R.string.yb_login_failure_remind_content) + " "
                                + getFormattedString(R.string.yb_error_code_param, String.valueOf(code));
                        dispatchFailure(tag, err, 2001);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // A toast is shown and the failure is dispatched with the generic reminder.
                        Toast.makeText(getContext(), R.string.login_exception, Toast.LENGTH_SHORT).show();
                        dispatchFailure(tag, getString2(R.string.yb_login_failure_remind_content), 2001);
                    }
                });
            } else {
                String err = getString2(R.string.yb_login_failure_remind_content);
                dispatchFailure(tag, err, 2001);
            }
		} catch (JSONException e) {
			Logger.error(e);
            // A malformed reply fails with an empty message.
            dispatchFailure(tag, "", 2001);
		}
	}

    /**
     * Applies the saved notification toggle, then the saved status-bar config. When no config is
     * saved, the DemoCache default is stored first so later logins reuse it.
     */
    private void configureNotifications() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 状态栏通知栏样式
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        if (config == null) {
            config = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(config);
        }
        NIMClient.updateStatusBarNotificationConfig(config);
    }

	@Override
	protected void onFailure(String url, String result, String tag, String msg) {
        // HTTP-level failures keep the server message and use the same 2001 code as the other
        // failure paths.
        dispatchFailure(tag, msg, 2001);
	}

}
