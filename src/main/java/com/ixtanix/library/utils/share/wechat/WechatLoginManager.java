/*
 * Sends a WeChat auth request and parks the caller's listener in a static field until the response
 * returns through onAuthResp. Both ends use the WeChat app id from RefineitShare's configuration.
 */
package com.ixtanix.library.utils.share.wechat;

import android.content.Context;

import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.model.ILoginManager;
import com.ixtanix.library.utils.share.model.PlatformActionListener;
import com.ixtanix.library.utils.share.model.SocializationConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * WeChat sign-in. WeChat answers through WechatHandlerActivity, which hands the response back here;
 * the listener gets the code.
 */
public class WechatLoginManager implements ILoginManager {

    /**
     * Static because the answer arrives in a different activity; only one sign-in is pending, and
     * a new login replaces the previous listener.
     */
    private static PlatformActionListener sListener;

    private final Context mContext;

    public WechatLoginManager(Context context) {
        mContext = context;
    }

    @Override
    public void login(PlatformActionListener listener) {
        String appId = RefineitShare.getInstance().getConfiguration().getWechatAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        // Without WeChat installed no request is sent and the listener gets "未安装微信" at once.
        if (!api.isWXAppInstalled()) {
            listener.onError("未安装微信");
            return;
        }
        // The app is registered with WeChat before the request is sent.
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        // Set before sendReq so a response arriving during the call finds it, and cleared again if
        // sending fails.
        sListener = listener;
        if (!api.sendReq(req)) {
            sListener = null;
            listener.onError("微信登录失败");
        }
    }

    static void onAuthResp(SendAuth.Resp resp) {
        // Taking and clearing the listener means each response reaches it once, and a response
        // with no pending sign-in is dropped.
        PlatformActionListener listener = sListener;
        sListener = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            HashMap<String, Object> userInfo = new HashMap<>();
            // Only the authorization code is passed on; no token is fetched here.
            userInfo.put(SocializationConstants.PARAMS_CODE, resp.code);
            listener.onComplete(userInfo);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onError("微信登录失败");
        }
    }
}
