/*
 * Starts a QQ sign-in through the Tencent SDK with the app id from RefineitShare's configuration,
 * answering through a sign-in BaseUiListener.
 */
package com.ixtanix.library.utils.share.qq;

import android.app.Activity;
import android.content.Context;

import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.model.ILoginManager;
import com.ixtanix.library.utils.share.model.PlatformActionListener;
import com.ixtanix.library.utils.share.model.SocializationConstants;
import com.tencent.tauth.Tencent;

/**
 * QQ sign-in; the listener gets openid and access_token.
 */
public class QQLoginManager implements ILoginManager {

    private final Context mContext;

    public QQLoginManager(Context context) {
        mContext = context;
    }

    @Override
    public void login(PlatformActionListener listener) {
        // A Tencent instance is made on each login, so the QQ app id must be configured before the
        // first call.
        Tencent tencent = Tencent.createInstance(RefineitShare.getInstance().getConfiguration().getQqAppId(), mContext);
        // The cast requires the context passed to the constructor to be an Activity.
        tencent.login((Activity) mContext, SocializationConstants.QQ_SCOPE, new BaseUiListener(listener));
    }
}
