/*
 * Application entry point that prepares shared services once per process. After the library base
 * class starts, it links the user manager to the application context, sets up push messaging and
 * applies the saved language. Push setup installs a click handler that opens a web page or a post
 * detail screen from a notification's extras. It then registers the device and logs the token or
 * the failure.
 */
package com.cydelix.moe.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.LanguageUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.base.BaseWebViewActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.umeng.common.UmLog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class DamaiApplication extends DamaiLibraryApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initLog();
        // This is done here, before any activity starts, so screens such as the phone binding one
        // find UserManager already attached.
        UserManager.getInstance().attachContext(this);
        initPush();
        // 设置默认指定的语言
        LanguageUtil.setLanguage(LanguageUtil.getSetLocale());
    }

    private void initLog() {
    }

    private void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        // Runs for notifications carrying a custom action. It acts only when the extras contain
        // url_type and TDevice.isRunning reports true for the app's package; otherwise the click
        // is ignored.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                if (msg.extra.containsKey("url_type") && (TDevice.isRunning(context, "com.cydelix.moe"))) {
                    int url_type = ConvertUtils.getIntFromObject(msg.extra.get("url_type"));
                    Intent intent = null;
                    // url_type 1 opens BaseWebViewActivity with the pushed title and URL, and 2
                    // opens a post detail. Any other value, or an empty url or post_id, starts
                    // nothing.
                    if (url_type == 1) {
                        String url = ConvertUtils.getStringFromObject(msg.extra.get("url"));
                        String title = ConvertUtils.getStringFromObject(msg.extra.get("title"));
                        if (!TextUtils.isEmpty(url)) {
                            intent = new Intent(context, BaseWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(BaseWebViewActivity.INTENT_TITLE, title);
                            bundle.putString(BaseWebViewActivity.INTENT_URL, url);
                            intent.putExtras(bundle);
                            // The handler's context need not be an Activity, and starting an
                            // activity from a non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if (url_type == 2) {
                        String post_id = ConvertUtils.getStringFromObject(msg.extra.get("post_id"));
                        if (!TextUtils.isEmpty(post_id)) {
                            intent = new Intent(context, PostsDetailActivity.class);
                            // The extra keys posts_from and post_id must match the keys
                            // PostsDetailActivity reads.
                            intent.putExtra("posts_from", 2);
                            intent.putExtra("post_id", post_id);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }

        };
        //使用自定义的NotificationHandler处理消息通知
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // The callbacks only log, either the device token on success or the two failure strings
        // otherwise. Nothing here stores the token.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                UmLog.i("-----success----", "device token: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                UmLog.i("-----onFailure----", "===" + s + "====" + s1);
            }
        });
    }
}
