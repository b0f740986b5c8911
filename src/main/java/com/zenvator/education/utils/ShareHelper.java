/*
 * Sends a web page link to WeChat through the WeChat open SDK. create builds the api and registers
 * it with the app id from UserConfig. share shows the dialog if one is set and loads the picture
 * with Glide. Once the picture has loaded or failed, send builds and sends the request and
 * dismisses the dialog either way. setDialog has to be called before share for the dialog to
 * appear.
 */
package com.zenvator.education.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvator.config.UserConfig;

/**
 * Shares a web page to WeChat (scene 0 a friend, 1 the moments) with the app's WeChat app id,
 * its picture as the thumbnail. The dialog shows while the picture loads.
 */
public class ShareHelper {

    private final Context context;
    private final IWXAPI api;
    private Dialog dialog;

    private ShareHelper(Context context) {
        this.context = context;
        String appId = UserConfig.getInstance().getWxAppId();
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public static ShareHelper create(Context context) {
        return new ShareHelper(context);
    }

    public boolean isWechatMomentsSupported() {
        // Moments sharing needs both an installed WeChat and a supported API level of at least the
        // SDK's timeline constant; friend sharing is not checked here.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void share(final String url, final String title, String imageUrl, final String description, final int scene) {
        if (dialog != null) {
            dialog.show();
        }
        // The 120 by 120 target has Glide deliver a bitmap of that pixel size; the callback comes
        // later, after share has returned.
        Glide.with(context).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>(120, 120) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                send(url, title, description, scene, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load still shares, only without a thumbnail, so the dialog opened in
                // share is closed by send in both cases.
                send(url, title, description, scene, null);
            }
        });
    }

    private void send(String url, String title, String description, int scene, Bitmap thumb) {
        if (dialog != null) {
            dialog.dismiss();
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        // The thumbnail is set only when a bitmap arrived; otherwise the message goes without one.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a transaction distinct from the one
        // before.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only scene 1 goes to the moments; 0 and any other value go to a friend chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
