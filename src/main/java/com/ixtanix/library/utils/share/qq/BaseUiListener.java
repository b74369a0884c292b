/*
 * Adapts the QQ SDK callback to PlatformActionListener: built without a listener, it leaves
 * completion and errors to ShareIUiListener, and built with one, it turns a JSON completion into
 * an openid and access_token map.
 */
package com.ixtanix.library.utils.share.qq;

import com.ixtanix.library.utils.share.model.PlatformActionListener;
import com.ixtanix.library.utils.share.model.SocializationConstants;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * QQ SDK listener: reports share results like ShareIUiListener, or, when made for a sign-in,
 * hands the openid and access_token to the login listener.
 */
public class BaseUiListener extends ShareIUiListener {

    /**
     * Null selects share mode, non-null selects sign-in mode.
     */
    private final PlatformActionListener mLoginListener;

    public BaseUiListener() {
        this(null);
    }

    public BaseUiListener(PlatformActionListener loginListener) {
        mLoginListener = loginListener;
    }

    @Override
    public void onComplete(Object response) {
        if (mLoginListener == null) {
            super.onComplete(response);
        } else if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            HashMap<String, Object> userInfo = new HashMap<>();
            // optString gives an empty string for a missing key, so the map always holds both
            // entries.
            userInfo.put(SocializationConstants.PARAMS_OPENID, json.optString(SocializationConstants.PARAMS_OPENID));
            userInfo.put(SocializationConstants.PARAMS_ACCESS_TOKEN, json.optString(SocializationConstants.PARAMS_ACCESS_TOKEN));
            mLoginListener.onComplete(userInfo);
        } else {
            // A completion that is not a JSONObject is reported as a failed QQ sign-in.
            mLoginListener.onError("QQ登录失败");
        }
    }

    @Override
    public void onError(UiError e) {
        if (mLoginListener == null) {
            super.onError(e);
        } else {
            // Only the SDK's error message text reaches the listener.
            mLoginListener.onError(e.errorMessage);
        }
    }
}
