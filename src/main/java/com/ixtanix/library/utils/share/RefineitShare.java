/*
 * Routes share requests and activity results to the QQ, WeChat and Weibo helpers through one
 * shared instance that holds the configuration. init must run before any QQ share, because the QQ
 * helper reads its app id from getConfiguration. Each share method fetches the platform helper,
 * initializes it with the caller's context, then shares. The callback methods are fed from the
 * host's result handling and forward only the request codes or intents each SDK expects.
 */
package com.ixtanix.library.utils.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixtanix.library.utils.share.model.ShareContentBean;
import com.ixtanix.library.utils.share.qq.BaseUiListener;
import com.ixtanix.library.utils.share.qq.RefineitShareQQUtils;
import com.ixtanix.library.utils.share.wechat.RefineitShareWeChatUtils;
import com.ixtanix.library.utils.share.weibo.RefineitShareSinaUtils;
import com.ixtanix.library.utils.share.weibo.WeiboLoginManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

/**
 * @classDescription 相关功能的总入口（微信，新浪，qq等）
 */
public class RefineitShare {

    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * object; it is created on the first call.
     */
    private static volatile RefineitShare instance;

    /**
     * Stays null until the first non-null init sets it.
     */
    private RefineitShareConfiguration configuration;

    private String TAG = RefineitShare.class.getSimpleName();

    private static final String ERROR_INIT_CONFIG_WITH_NULL = "RefineitShareConfiguration 不能为 null";

    private static final String ERROR_CONFIG_WITH_NULL = "RefineitShareConfiguration 没有初始化";

    private static final String LOG_INIT_CONFIG = "RefineitShareConfiguration 初始化成功";

    private static final String WARNING_RE_INIT_CONFIG = "警告：RefineitShareConfiguration 重复初始化";

    public static RefineitShare getInstance() {
        if (instance == null) {
            synchronized (RefineitShare.class) {
                if (instance == null) {
                    instance = new RefineitShare();
                }
            }
        }
        return instance;
    }

    public void init(RefineitShareConfiguration configuration) {

        // A null argument throws before any state changes.
        if (configuration == null)
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);

        // Only the first configuration is kept; a later init is logged and ignored, so settings
        // cannot be swapped at runtime.
        if (this.configuration == null) {
            Log.d(TAG, LOG_INIT_CONFIG);
            this.configuration = configuration;
        } else
            Log.d(TAG, WARNING_RE_INIT_CONFIG);
    }

    public RefineitShareConfiguration getConfiguration() {
        // Calling this before init throws rather than returning null, so callers such as the QQ
        // helper fail at once.
        if (configuration == null)
            throw new IllegalArgumentException(ERROR_CONFIG_WITH_NULL);
        return configuration;
    }

    /*********** share start ***********/

    public void shareQQ(Context context,
                        ShareContentBean shareContent,
                        boolean isShareToQZone) {

        // Re-initialized on every share, which creates a fresh Tencent instance from the
        // configured app id.
        RefineitShareQQUtils qq = RefineitShareQQUtils.getInstance();
        qq.init(context);
        qq.shareQQ(context, shareContent, isShareToQZone);
    }

    public void shareWeChat(Context context, ShareContentBean shareContentBean, int shareType) {
        RefineitShareWeChatUtils wechat = RefineitShareWeChatUtils.getInstance();

        // The share runs only when setup reports success; otherwise the call does nothing, and the
        // Weibo method below follows the same rule.
        boolean isInit = wechat.init(context);

        if (isInit)
            wechat.shareWeChat(shareContentBean, shareType);
    }

    public void shareWeibo(Context context, ShareContentBean shareContentBean) {
        RefineitShareSinaUtils sina = RefineitShareSinaUtils.getInstance();

        Boolean isInit = sina.init(context);

        if (isInit)
            sina.shareWeibo(context, shareContentBean);
    }

    /*********** share end ***********/

    /*********** callback start ***********/

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // With no SsoHandler held by WeiboLoginManager, the result is dropped.
        SsoHandler mSsoHandler = WeiboLoginManager.getSsoHandler();
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * QQ sdk 的回调，在 onActivityResult 执行
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        // Only these two request codes reach the QQ SDK and any other code returns without effect,
        // so one onActivityResult can feed every platform.
        if (requestCode == 11101
                || requestCode == 10102)
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
    }

    /**
     * QQ 分享的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityShareResultData(int requestCode, int resultCode, Intent data) {
        // Same filter for two other request codes; the listener passed here is BaseUiListener, not
        // the ShareIUiListener given when the share started.
        if (requestCode == 10103
                || requestCode == 10104)
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
    }

    public void onShareWeiboResponse(Intent intent) {
        RefineitShareSinaUtils sina = RefineitShareSinaUtils.getInstance();
        sina.response(intent);
    }

    /*********** callback end ***********/


}
