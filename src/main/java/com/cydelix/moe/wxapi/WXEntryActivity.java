package com.cydelix.moe.wxapi;

import com.ixtanix.library.utils.share.wechat.WechatHandlerActivity;

/**
 * 微信登录、分享等回调
 */
public class WXEntryActivity extends WechatHandlerActivity {
}
