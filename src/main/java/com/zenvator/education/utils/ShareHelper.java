package com.zenvator.education.utils;

import android.app.Dialog;
import android.content.Context;

import app.userconfig.UserConfig;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvator.wxapi.WeChatShareHelper;

/**
 * Shares a web page to WeChat (scene 0 a chat, 1 the timeline) through WeChatShareHelper; the
 * loading dialog shows while the share is handed over.
 */
public class ShareHelper {
    private static ShareHelper instance;
    private final Context context;
    private Dialog loadingDialog;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public boolean isTimelineSupported() {
        return WXAPIFactory.createWXAPI(context, UserConfig.getInstance().getWxAppId()).getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public void shareWebPage(String url, String title, String imageUrl, String desc, int scene) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        if (scene == 1) {
            WeChatShareHelper.getInstance().shareToWeChatTimeline(context, url, imageUrl, title, desc);
        } else {
            WeChatShareHelper.getInstance().shareToWeChatSession(context, url, imageUrl, title, desc);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
