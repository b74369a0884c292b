// Stands in for the Weibo SDK's SsoHandler (plain stand-in: no Weibo app). Sign-in answers on the
// main thread with a uid and access_token made up per call.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WeiboAuthListener mListener;

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onComplete(values);
            }
        });
    }

    /**
     * Hands a result coming back from a Weibo sign-in screen to the last sign-in's listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null || data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mListener.onComplete(data.getExtras());
        } else {
            mListener.onCancel();
        }
    }
}
