// Stands in for the Weibo SDK's share handler (plain stand-in: no Weibo app). As Weibo does, the
// result comes back to the sharing activity as a new intent (FLAG_ACTIVITY_SINGLE_TOP, so its
// onNewIntent), read by doResultIntent: a message with text succeeds, one without fails.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String RESULT = "weibo_share_result";
    private static final int OK = 0, CANCEL = 1;

    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public void shareMessage(WeiboMultiMessage message) {
        boolean ok = message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        final Intent intent = new Intent(mActivity, mActivity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(RESULT, ok ? OK : 2);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(intent);
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESULT)) {
            return;
        }
        int code = intent.getIntExtra(RESULT, -1);
        if (code == OK) {
            callback.onWbShareSuccess();
        } else if (code == CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
