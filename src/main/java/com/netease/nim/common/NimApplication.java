package com.netease.nim.common;

import android.app.Application;

import com.netease.nim.common.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * Application base that starts the IM SDK: with the saved login (auto-login) and the push keys the
 * subclass supplies; custom messages are read by the app's own attachment parser.
 */
public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        SDKOptions options = new SDKOptions();
        options.mixPushConfig = buildMixPushConfig();
        NIMClient.init(this, getLoginInfo(), options);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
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
