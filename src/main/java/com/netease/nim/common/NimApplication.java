package com.netease.nim.common;

import android.app.Application;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;

/**
 * Application base that starts the IM SDK: with the saved login (auto-login) and the push keys the
 * subclass supplies.
 */
public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        SDKOptions options = new SDKOptions();
        options.mixPushConfig = buildMixPushConfig();
        NIMClient.init(this, getLoginInfo(), options);
    }

    /** Push keys of the phone makers' channels; null for none. */
    protected MixPushConfig buildMixPushConfig() {
        return null;
    }

    /** The saved IM login, or null when nobody is logged in. */
    protected LoginInfo getLoginInfo() {
        return null;
    }
}
