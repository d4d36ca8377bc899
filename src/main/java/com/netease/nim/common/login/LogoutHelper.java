package com.netease.nim.common.login;

import com.netease.nim.common.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zenvator.base.BaseApplication;

/**
 * Logs out of the IM SDK and then out of the app (user data cleared, login screen shown).
 */
public class LogoutHelper {

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        DemoCache.setAccount(null);
        BaseApplication.getInstance().logout();
    }
}
