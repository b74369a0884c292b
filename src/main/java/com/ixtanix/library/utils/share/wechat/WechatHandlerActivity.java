/*
 * Receives WeChat's callback intent: onCreate hands it to the WeChat API, which calls onResp, and
 * the activity closes at once. Other responses become an ok, cancel or fail code under CODE_KEY.
 */
package com.ixtanix.library.utils.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.RefineitShareCode;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Base of the app's WeChat callback activity (<package>.wxapi.WXEntryActivity): passes a sign-in
 * response to WechatLoginManager and a share response on as the WECHAT_SHARE broadcast.
 */
public class WechatHandlerActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the response from the launching intent and delivers it to onResp.
        WXAPIFactory.createWXAPI(this, RefineitShare.getInstance().getConfiguration().getWechatAppId())
                .handleIntent(getIntent(), this);
        // The activity shows nothing and closes as soon as the intent is handled.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Auth responses end here; every other response type is treated as a share result.
        if (resp instanceof SendAuth.Resp) {
            WechatLoginManager.onAuthResp((SendAuth.Resp) resp);
            return;
        }
        String code;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = RefineitShareCode.CallBackCode.CODE_VALUE_OK;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            code = RefineitShareCode.CallBackCode.CODE_VALUE_CANCEL;
        } else {
            // Any error code other than success or user cancel counts as a failure.
            code = RefineitShareCode.CallBackCode.CODE_VALUE_FAIL;
        }
        Intent intent = new Intent(RefineitShareCode.IntentAction.WECHAT_SHARE);
        intent.putExtra(RefineitShareCode.CallBackCode.CODE_KEY, code);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
