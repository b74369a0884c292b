// Stands in for the QQ SDK's Tencent client (plain stand-in: no QQ app). Sign-in answers with an
// openid and access_token made up per call; a share with a target link answers success. Answers
// come on the main thread.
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
        result.put("ret", 0);
        result.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        answer(listener, new JSONObject(result));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (params.getInt("req_type") != 5 && TextUtils.isEmpty(params.getString("targetUrl"))) {
            answer(listener, new UiError(-6, "targetUrl is empty"));
        } else {
            answer(listener, new JSONObject());
        }
    }

    /**
     * Hands a result coming back from a QQ screen ("key_response" JSON) to the listener.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (Exception e) {
            listener.onError(new UiError(-4, String.valueOf(e.getMessage())));
        }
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
