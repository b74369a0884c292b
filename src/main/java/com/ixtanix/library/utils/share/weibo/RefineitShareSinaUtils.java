/*
 * Shares text to Weibo through a WbShareHandler bound to the activity given to init, and reports
 * the outcome as a broadcast with an ok, cancel or fail code under CODE_KEY. init must succeed
 * before shareWeibo or response can do anything.
 */
package com.ixtanix.library.utils.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.RefineitShareCode;
import com.ixtanix.library.utils.share.model.ShareContentBean;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Weibo share. The result comes back to the sharing activity's onNewIntent, which passes it to
 * response; that sends the SINA_SHARE broadcast.
 */
public class RefineitShareSinaUtils {

    /**
     * volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile RefineitShareSinaUtils instance;

    /**
     * The activity from the last successful init, used to send the result broadcast.
     */
    private Context mContext;

    private WbShareHandler mShareHandler;

    public static RefineitShareSinaUtils getInstance() {
        if (instance == null) {
            synchronized (RefineitShare.class) {
                if (instance == null) {
                    instance = new RefineitShareSinaUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @return false when the context is not an activity, which the result has to come back to
     */
    public boolean init(Context context) {
        if (!(context instanceof Activity)) {
            // On false the previous context and handler are kept.
            return false;
        }
        mContext = context;
        // A new handler on each init, so results go through the most recently initialised
        // activity.
        mShareHandler = new WbShareHandler((Activity) context);
        return true;
    }

    public void shareWeibo(Context context, ShareContentBean shareContentBean) {
        TextObject textObject = new TextObject();
        // trim removes the space left when title or content is empty; e.g. title "A" and empty
        // content give "A", then " " and the url.
        textObject.text = (shareContentBean.getTitle() + " " + shareContentBean.getContent()).trim()
                + " " + shareContentBean.getTargetUrl();
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        mShareHandler.shareMessage(message);
    }

    public void response(Intent intent) {
        // Ignored until init has succeeded.
        if (mShareHandler == null) {
            return;
        }
        // doResultIntent reads the result from the intent and calls exactly one of these
        // callbacks.
        mShareHandler.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                sendBroadCast(RefineitShareCode.CallBackCode.CODE_VALUE_OK);
            }

            @Override
            public void onWbShareCancel() {
                sendBroadCast(RefineitShareCode.CallBackCode.CODE_VALUE_CANCEL);
            }

            @Override
            public void onWbShareFail() {
                sendBroadCast(RefineitShareCode.CallBackCode.CODE_VALUE_FAIL);
            }
        });
    }

    private void sendBroadCast(String value) {
        Intent intent = new Intent(RefineitShareCode.IntentAction.SINA_SHARE);
        intent.putExtra(RefineitShareCode.CallBackCode.CODE_KEY, value);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
