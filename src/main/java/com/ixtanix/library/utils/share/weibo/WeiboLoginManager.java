/*
 * Starts a Weibo SSO sign-in and turns a successful result into a map of uid and access_token for
 * the caller's listener.
 */
package com.ixtanix.library.utils.share.weibo;

import android.content.Context;
import android.os.Bundle;

import com.ixtanix.library.utils.share.model.ILoginManager;
import com.ixtanix.library.utils.share.model.PlatformActionListener;
import com.ixtanix.library.utils.share.model.SocializationConstants;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;

/**
 * Weibo sign-in; the listener gets uid and access_token. The last SsoHandler is kept for
 * RefineitShare.authorizeCallBack.
 */
public class WeiboLoginManager implements ILoginManager {

    /**
     * Static so the handler outlives this manager and stays reachable through getSsoHandler.
     */
    private static SsoHandler sSsoHandler;

    public WeiboLoginManager(Context context) {
    }

    public static SsoHandler getSsoHandler() {
        return sSsoHandler;
    }

    @Override
    public void login(final PlatformActionListener listener) {
        // Each login replaces the previously stored handler.
        sSsoHandler = new SsoHandler();
        sSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // Only onComplete calls the listener here; Bundle.getString puts null in the map
                // for a missing key.
                HashMap<String, Object> userInfo = new HashMap<>();
                userInfo.put(SocializationConstants.PARAMS_UID, values.getString(SocializationConstants.PARAMS_UID));
                userInfo.put(SocializationConstants.PARAMS_ACCESS_TOKEN, values.getString(SocializationConstants.PARAMS_ACCESS_TOKEN));
                listener.onComplete(userInfo);
            }
        });
    }
}
