// Stands in for the Weibo SDK's SsoHandler (plain stand-in: no Weibo app). Sign-in answers on the
// main thread with a uid and access_token made up per call; no sign-in screen opens.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * The app hands every activity result here; no sign-in screen opens, so none is a sign-in's.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
