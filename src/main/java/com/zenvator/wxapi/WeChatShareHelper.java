/*
 * Both public share methods pass their URL, title and description to share along with a scene
 * constant. On each call, share builds a web page message, creates an API object with the app id
 * from UserConfig, and sends the request to that scene.
 */
package com.zenvator.wxapi;

import android.content.Context;

import app.userconfig.UserConfig;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or to the WeChat timeline through the WeChat open SDK.
 */
public class WeChatShareHelper {

    private static WeChatShareHelper instance;

    /**
     * Synchronized, so two threads calling it first still get a single instance, created on first
     * use.
     */
    public static synchronized WeChatShareHelper getInstance() {
        if (instance == null) {
            instance = new WeChatShareHelper();
        }
        return instance;
    }

    public void shareToWeChatSession(Context context, String url, String imageUrl, String title, String desc) {
        share(context, url, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToWeChatTimeline(Context context, String url, String imageUrl, String title, String desc) {
        share(context, url, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void share(Context context, String url, String title, String desc, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, UserConfig.getInstance().getWxAppId(), true);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "webpage" prefix plus the current millis tags the request; WeChat returns this
        // transaction in its response.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
