/*
 * Shares content to WeChat through the Tencent SDK, using one lazily created instance that holds
 * the Context and SDK handle. init must run first: it creates and registers the handle, and it
 * stores the Context that thumbnail decoding later uses. shareWeChat picks a path from the bean's
 * share-way string. The web-page path builds a page object, a media message and a send request. It
 * attaches a thumbnail from a local resource or a downloaded image, then sends.
 */
package com.ixtanix.library.utils.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.BitmapHelper;
import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.model.ShareContentBean;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;

public class RefineitShareWeChatUtils {

    /**
     * These values are passed unchanged as the request scene in shareWebPage, so callers pass one
     * of them as shareType.
     */
    public static final int WEIXIN_SHARE_TYPE_TALK = 0;       // 微信好友
    public static final int WEIXIN_SHARE_TYPE_FRIEND = 1;     // 微信朋友圈

    private Context mContext;

    private static volatile RefineitShareWeChatUtils instance = null;

    /**
     * This is double-checked lazy creation; the volatile field makes a fully built instance
     * visible to other threads. The lock is taken on the RefineitShare class, not on this class.
     */
    public static RefineitShareWeChatUtils getInstance() {
        if (instance == null) {
            synchronized (RefineitShare.class) {
                if (instance == null) {
                    instance = new RefineitShareWeChatUtils();
                }
            }
        }
        return instance;
    }

    private IWXAPI iwxapi;

    /**
     * @return true 可以调用微信分享 false 不能调用微信分享
     */
    public boolean init(Context context) {
        mContext = context;

        // The app id comes from the shared RefineitShare configuration and is read again for
        // registration below.
        iwxapi = WXAPIFactory.createWXAPI(mContext, RefineitShare.getInstance().getConfiguration().getWechatAppId());

        // Without WeChat installed the handle is still assigned but the app is not registered, and
        // callers get false.
        if (!iwxapi.isWXAppInstalled()) {
            return false;
        } else {
            iwxapi.registerApp(RefineitShare.getInstance().getConfiguration().getWechatAppId());
        }
        return true;
    }

    public void shareWeChatWeb(Context context, boolean isFriendCircle, String title, String description, String webpageUrl, Bitmap thumbBitmap) {

    }

    public void shareWeChat(ShareContentBean shareContentBean, int shareType) {

        // A share-way string matching none of the cases does nothing, and a null one throws from
        // the string switch.
        switch (shareContentBean.getShareWay()) {
            case "share_type_way_text": {
                shareText(shareType, shareContentBean);
                break;
            }
            case "share_type_way_image": {
                sharePicture(shareType, shareContentBean);
                break;
            }
            case "share_type_way_web": {
                shareWebPage(shareType, shareContentBean);
                break;
            }
        }
    }

    private String buildTransaction(final String type) {
        // For "webpage" the result is "webpage" followed by the current milliseconds, and a null
        // type gives the milliseconds alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void sharePicture(int shareType, ShareContentBean shareContentBean) {

    }

    private void shareText(int shareType, ShareContentBean shareContentBean) {

    }

    private void shareWebPage(final int shareType, final ShareContentBean shareContentBean) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareContentBean.getTargetUrl();

        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = shareContentBean.getTitle();
        msg.description = shareContentBean.getContent();

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.scene = shareType;
        if (shareContentBean.getImageResource() == 0) {
            // no local resource: load the thumbnail from the image URL
            BitmapHelper.getHtmlByteArray(shareContentBean.getImageUrl(),
                    new BitmapHelper.OnloadImageListener() {
                        @Override
                        public void loadSuccess(InputStream byteArray) {
                            // The image loads asynchronously, so the message is attached and sent
                            // only here; on failure a toast shows and nothing is sent.
                            msg.thumbData = BitmapHelper.inputStreamToByte(byteArray);
                            req.message = msg;
                            iwxapi.sendReq(req);
                        }
                        @Override
                        public void loadFailed() {
                            Toaster.toast("分享失败...");
                        }
                    }
            );
        } else {
            Bitmap thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), shareContentBean.getImageResource());
            // If the resource cannot be decoded, a toast is shown but the request is still sent
            // without thumbnail data.
            if (thumbBmp == null) {
                Toaster.toast("图片不能为空");
            } else {
                // bmpToByteArray is passed true, which is its second argument, along with the
                // decoded bitmap.
                msg.thumbData = BitmapHelper.bmpToByteArray(thumbBmp, true);
            }
            req.message = msg;
            iwxapi.sendReq(req);
        }
    }

}
