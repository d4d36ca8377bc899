/*
 * Shows two choices whose item ids are the WeChat scene constants, so onSelected gets the scene
 * directly. With no image, it hands the URL to WeChatShareHelper, titled with the app name. With
 * an image, it builds an image message itself and sends it to the chosen scene. An image set
 * through setShareImage wins over the URL.
 */
package com.zenvator.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import app.dialog.picker.BottomListDialog;
import app.userconfig.UserConfig;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvator.doctor.gyt.R;

/**
 * Bottom list offering a WeChat chat or the WeChat timeline; shares the image when one is set,
 * otherwise the web page.
 */
public class ShareDialog extends BottomListDialog implements BottomListDialog.OnSelectListener {

    private String shareUrl;
    private Bitmap shareImage;

    public ShareDialog(Context context) {
        super(context, context.getString(R.string.yb_share));
        addItemRes(SendMessageToWX.Req.WXSceneSession, R.string.yb_wechat_friend);
        addItemRes(SendMessageToWX.Req.WXSceneTimeline, R.string.yb_wechat_moments);
        setOnItemClickListener(this);
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareImage(Bitmap shareImage) {
        this.shareImage = shareImage;
    }

    @Override
    public void onSelected(int scene, String item) {
        if (shareImage == null) {
            String title = getContext().getString(R.string.app_name);
            // Any scene other than the chat goes to the timeline.
            if (scene == SendMessageToWX.Req.WXSceneSession) {
                WeChatShareHelper.getInstance().shareToWeChatSession(getContext(), shareUrl, null, title, "");
            } else {
                WeChatShareHelper.getInstance().shareToWeChatTimeline(getContext(), shareUrl, null, title, "");
            }
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), UserConfig.getInstance().getWxAppId(), true);
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(shareImage));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "img" prefix plus the current millis tags the request; WeChat sends this transaction
        // back with its response.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
