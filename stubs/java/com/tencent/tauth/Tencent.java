// Stands in for the QQ SDK's Tencent client (plain stand-in: no QQ app). Sign-in answers with an
// openid and access_token made up per call; a share with a target link, or of a picture alone,
// answers success. Answers come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        answer(listener, new JSONObject(result));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (params.getInt("req_type") != 5 && TextUtils.isEmpty(params.getString("targetUrl"))) {
            answer(listener, new UiError("targetUrl is empty"));
        } else {
            answer(listener, new JSONObject());
        }
    }

    /**
     * The app hands activity results here; no QQ screen opens, so none is a QQ answer.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    private static void answer(final IUiListener listener, final Object result) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (result instanceof UiError) {
                    listener.onError((UiError) result);
                } else {
                    listener.onComplete(result);
                }
            }
        });
    }
}
