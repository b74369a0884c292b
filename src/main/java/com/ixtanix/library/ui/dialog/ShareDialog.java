/*
 * Shows a bottom sheet with five share targets and sends the stored title, content, link and image
 * to the RefineitShare singleton for whichever row is tapped. Callers fill the data through one of
 * the setShareInfo overloads before the user taps. Each tap first checks that at least one of
 * title, content or link is non-empty; if all three are empty, it shows a toast and stays open.
 * Otherwise, when isShareApp is false, onShareClick builds a fresh ShareContentBean for the chosen
 * target and dismisses; when it is true, the tap goes to getShareUrlFromNet instead.
 */
package com.ixtanix.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtanix.library.R;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.model.ShareContentBean;
import com.ixtanix.library.utils.share.wechat.RefineitShareWeChatUtils;

public class ShareDialog extends CommonDialog implements View.OnClickListener {
    private String title;
    private String content;
    private String targetUrl;
    /**
     * imageUrl and imageResId are both passed to every ShareContentBean; each setShareInfo
     * overload sets only one of them and leaves the other at its earlier value or at null or 0.
     */
    private String imageUrl;
    private int imageResId;
    private Context context;
    /**
     * Only the five-argument setShareInfo changes this; the other overloads leave whatever it last
     * held.
     */
    private boolean isShareApp = false;

    /**
     * Click listeners go on the ly_ row containers, while icons are set on the tv_ labels inside
     * them, so a tap anywhere in a row reaches onClick with the row's id.
     */
    private ShareDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        View shareView = getLayoutInflater().inflate(R.layout.dialog_cotent_share, null);
        shareView.findViewById(R.id.ly_share_qq).setOnClickListener(this);
        shareView.findViewById(R.id.ly_share_qzone).setOnClickListener(this);
        shareView.findViewById(R.id.ly_share_sina_weibo).setOnClickListener(this);
        shareView.findViewById(R.id.ly_share_weichat).setOnClickListener(this);
        shareView.findViewById(R.id.ly_share_weichat_circle).setOnClickListener(this);
        setContent(shareView, 0);

        TextView tv_share_qq = (TextView) shareView.findViewById(R.id.tv_share_qq);
        setTextviewDrawableTop(tv_share_qq, R.drawable.share_icon_qq);

        TextView tv_share_qzone = (TextView) shareView.findViewById(R.id.tv_share_qzone);
        setTextviewDrawableTop(tv_share_qzone, R.drawable.share_icon_qzone);

        TextView tv_share_wechat = (TextView) shareView.findViewById(R.id.tv_share_wechat);
        setTextviewDrawableTop(tv_share_wechat, R.drawable.share_icon_wechat);

        TextView tv_share_wechatfriends = (TextView) shareView.findViewById(R.id.tv_share_wechatfriends);
        setTextviewDrawableTop(tv_share_wechatfriends, R.drawable.share_icon_wechatfriends);

        TextView tv_share_sinaweibo = (TextView) shareView.findViewById(R.id.tv_share_sinaweibo);
        setTextviewDrawableTop(tv_share_sinaweibo, R.drawable.share_icon_sinaweibo);

    }

    /**
     * This constructor inflates no content, registers no listeners and leaves the context field
     * null, so only the base dialog setup applies.
     */
    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ShareDialog(Context context) {
        // The public entry point; it uses the dialog_bottom style and runs the private constructor
        // that builds the share rows.
        this(context, R.style.dialog_bottom);
    }

    private void setTextviewDrawableTop(TextView textView, int drawableId) {
        // The icon and the pressed version that ResourceUtil derives from it are passed together
        // to ResourceUtil.getDrawable, which yields the drawable placed on the label.
        Drawable drawable = ResourceUtil.getDrawable(context.getResources().getDrawable(drawableId),
                ResourceUtil.getDrawableForPressed(context.getResources().getDrawable(drawableId)));
        //图片的矩形大小
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        //图片显示在文字上方
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Sets a remote image URL; imageResId and isShareApp keep their earlier values.
     */
    public void setShareInfo(String title, String content, String targetUrl, String imageUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;

    }

    /**
     * Sets a local image resource; imageUrl and isShareApp keep their earlier values.
     */
    public void setShareInfo(String title, String content, String targetUrl, int imageResId) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageResId = imageResId;
    }

    /**
     * 提供分享APP 的地址
     */
    public void setShareInfo(String title, String content, String reqUrl, int imageResId, boolean isShareApp) {
        // reqUrl is stored as targetUrl, the same field the other overloads use for the link.
        this.title = title;
        this.content = content;
        this.targetUrl = reqUrl;
        this.imageResId = imageResId;
        this.isShareApp = isShareApp;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bottom gravity plus a width equal to the display width makes the dialog a full-width
        // sheet at the bottom.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // For example, title null, content "" and targetUrl "x" passes the check, while all three
        // null or empty shows the toast.
        if (checkCanShare()) {
            if (!isShareApp) {
                onShareClick(v);
            } else {
                getShareUrlFromNet(v);
            }
        } else {
            Toaster.toast("内容加载中，请稍候...");
        }
    }

    private void getShareUrlFromNet(final View view) {
    }

    /**
     * Rows are matched by id; an id that matches none still reaches dismiss, so every tap on this
     * path closes the dialog.
     */
    private void onShareClick(View v) {
        int id=v.getId();
        if (id == R.id.ly_share_weichat_circle) {
            shareToWeChatFriend();
        } else if (id == R.id.ly_share_weichat) {
            shareToWeChat();
        } else if (id == R.id.ly_share_sina_weibo) {
            shareToSinaWeibo();
        } else if (id == R.id.ly_share_qq) {
            shareToQQ();
        } else if (id == R.id.ly_share_qzone) {
            shareToQQZone();
        }
        dismiss();
    }

    private void shareToQQ() {
        ShareContentBean shareContentBean = new ShareContentBean(title, content, targetUrl, imageUrl, imageResId);
        // QQ and Qzone differ only in this last flag: false here, true in shareToQQZone.
        RefineitShare.getInstance().shareQQ(context, shareContentBean, false);
    }

    private void shareToQQZone() {
        ShareContentBean shareContentBean = new ShareContentBean(title, content, targetUrl, imageUrl, imageResId);
        RefineitShare.getInstance().shareQQ(context, shareContentBean, true);
    }

    private void shareToWeChatFriend() {
        ShareContentBean shareContentBean = new ShareContentBean(title, content, targetUrl, imageUrl, imageResId);
        // The QQ paths set no share way, while both WeChat paths and Weibo set the same one before
        // sharing.
        shareContentBean.setShareWay("share_type_way_web");
        // Called for ly_share_weichat_circle (Moments).
        RefineitShare.getInstance().shareWeChat(context, shareContentBean, RefineitShareWeChatUtils.WEIXIN_SHARE_TYPE_FRIEND);
    }

    private void shareToSinaWeibo() {
        // Weibo gets an empty content string, so only the title, link and image are sent there.
        ShareContentBean shareContentBean = new ShareContentBean(title, "", targetUrl, imageUrl, imageResId);
        shareContentBean.setShareWay("share_type_way_web");
        RefineitShare.getInstance().shareWeibo(context, shareContentBean);
    }

    private void shareToWeChat() {
        ShareContentBean shareContentBean = new ShareContentBean(title, content, targetUrl, imageUrl, imageResId);
        shareContentBean.setShareWay("share_type_way_web");
        // The regular WeChat row uses the TALK share type, while the Moments row uses FRIEND in
        // shareToWeChatFriend.
        RefineitShare.getInstance().shareWeChat(context, shareContentBean, RefineitShareWeChatUtils.WEIXIN_SHARE_TYPE_TALK);
    }

    private boolean checkCanShare() {
        // Share is blocked only when title, content and targetUrl are all empty; the image fields
        // are not checked.
        boolean canShare = true;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(targetUrl)) {
            canShare = false;
        }
        return canShare;
    }

}
