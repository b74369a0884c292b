/*
 * Builds QQ and Qzone shares and launches them through the Tencent SDK. init must run first: it
 * stores the application context and creates the static Tencent instance from the app id in
 * RefineitShare's configuration. shareQQ then fills a Bundle with title, link, summary, image, app
 * name and share type. It posts the SDK call to the main thread, where the caller's context is
 * cast to Activity, and results go to ShareIUiListener.
 */
package com.ixtanix.library.utils.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtanix.library.R;
import com.ixtanix.library.utils.ImageUtil;
import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.RefineitShareCode;
import com.ixtanix.library.utils.share.model.ShareContentBean;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.Tencent;

public class RefineitShareQQUtils {

    private static volatile RefineitShareQQUtils instance;

    /**
     * Sent as req_type; it also decides whether title, link and summary are added.
     */
    private int shareType = 1;

    /**
     * Static and replaced on every init, so all callers share the most recently created Tencent
     * instance.
     */
    public static Tencent mTencent;

    private Context mContext;

    public static RefineitShareQQUtils getInstance() {
        if (instance == null) {
            synchronized (RefineitShare.class) {
                if (instance == null) {
                    instance = new RefineitShareQQUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Requires RefineitShare.init to have run first, because getConfiguration throws otherwise. It
     * also keeps the application context (not the calling screen) for sendBroadcast.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mTencent = Tencent.createInstance(RefineitShare.getInstance().getConfiguration().getQqAppId(), context);
    }

    public void shareQQ(final Context context,
                        final ShareContentBean shareContent,
                        boolean isShareToQZone) {

        //普通分享 Bundle 参数
        final Bundle bundle = new Bundle();

        // 纯图片分享（类型 5）不带标题、链接和摘要
        if (shareType != 5) {
            bundle.putString("title", shareContent.getTitle());
            bundle.putString("targetUrl", shareContent.getTargetUrl());
            bundle.putString("summary", shareContent.getContent());
        }

        // 0 means no drawable, and then the remote image URL is sent. Otherwise the given drawable
        // is copied out as "app_icon" and its local path is sent.
        int imageRes = shareContent.getImageResource();
        if (imageRes == 0)
            bundle.putString("imageUrl", shareContent.getImageUrl());
        else {
            ImageUtil.copyDrawImageToSD(context, imageRes, "app_icon");
            bundle.putString("imageLocalUrl", ImageUtil.getImagePathFromFileName(context, "app_icon"));
        }

        // The app name comes from the library's own string resources, read through the caller's
        // context.
        bundle.putString("appName", context.getResources().getString(R.string.app_name));

        bundle.putInt("req_type", shareType);

        if (!isShareToQZone) {
            doShareToQQ(context, bundle);
        } else {
            // cflag is set only on the Qzone path; the QQ path leaves it out.
            bundle.putInt("cflag", 1);
            doShareToQzone(context, bundle);
        }
    }


    /**
     * context must be an Activity, or the cast inside the posted Runnable throws
     * ClassCastException later on the main thread rather than in the caller.
     */
    private void doShareToQQ(final Context context, final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skips the share when init has not yet created the Tencent instance.
                if (null != mTencent) {
                    mTencent.shareToQQ((Activity) context, params, new ShareIUiListener());
                }
            }
        });

    }

    private void doShareToQzone(final Context context, final Bundle params) {
        // QQ空间分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ((Activity) context, params, new ShareIUiListener());
                }
            }
        });
    }

    private void sendBroadCast(String action_value) {
        Intent intent = new Intent();
        intent.setAction(RefineitShareCode.IntentAction.QQ_SHARE);
        intent.putExtra(RefineitShareCode.CallBackCode.CODE_KEY, action_value);
        mContext.sendBroadcast(intent);
    }

}
