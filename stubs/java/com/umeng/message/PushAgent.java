// Stands in for the Umeng push SDK's PushAgent (plain stand-in: no push service). Registration
// answers with a device token made up once per process; a test hands in a notification click
// through getNotificationClickHandler().dealWithCustomAction(context, message).
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    private final String mDeviceToken = UUID.randomUUID().toString().replace("-", "");
    private UmengNotificationClickHandler mClickHandler;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mClickHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mDeviceToken);
            }
        });
    }
}
