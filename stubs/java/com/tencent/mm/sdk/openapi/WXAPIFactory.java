// Stands in for the WeChat SDK's API factory (plain stand-in: no WeChat app). As WeChat does, a
// sent request is answered by starting the app's <package>.wxapi.WXEntryActivity with the response
// in its intent (read back by handleIntent): a share succeeds, a sign-in carries a code made up per call.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String ANSWER = "wechat_answer";
    private static final String ERR_CODE = "wechat_err_code";
    private static final String CODE = "wechat_code";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub, whereas the WeChat SDK checks whether the WeChat app
                // is installed.
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                registered = id != null && id.equals(appId);
                return registered;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered) {
                    return false;
                }
                // The SDK hands the request to the WeChat app. The stub instead answers at once by
                // starting the app's own WXEntryActivity.
                String pkg = context.getPackageName();
                final Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(ANSWER, "auth").putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                            .putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
                } else {
                    boolean ok = ((SendMessageToWX.Req) req).message != null;
                    intent.putExtra(ANSWER, "share").putExtra(ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : -3);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String answer = intent.getStringExtra(ANSWER);
                BaseResp resp;
                if ("auth".equals(answer)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    resp = auth;
                } else if ("share".equals(answer)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
