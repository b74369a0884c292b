/*
 * Shows a full-screen splash and, after a delay on the main looper, opens MainScrollableActivity
 * and finishes. A launch that only brings an existing task to the front finishes at once. The back
 * key is kept from the activity while the splash shows, and onDestroy leaves full screen and drops
 * any pending delayed start.
 */
package com.cydelix.moe.common.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixtanix.library.utils.SharedPreferUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.ui.activity.MainActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;

/**
 * 闪屏页
 */

public class SplashActivity extends AppCompatActivity {

    /**
     * 初始化所需数据
     */
    private static final int INIT_CONFIG = 1001;
    /**
     * 闪屏停留最短间隔
     */
    private static final int SHOW_TIME_MIN = 3000;
    /**
     * Created only on the normal launch path, so onDestroy has to allow for it being null.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brings an existing task forward, the splash closes immediately
        // without a layout, so the running screens show instead of a second start.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            TDevice.updateFullscreenStatus(SplashActivity.this, true);
            //两秒后进入App
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainScrollableActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * 判断是否第一次安装使用此版本
     */
    private boolean isFirstLogin() {
        // Compares the installed versionCode with the one stored under "VERSION_KEY". With stored
        // 0 (the default) and installed 5, it writes 5 and returns true; later calls return false
        // until the versionCode rises again.
        boolean isFirst = false;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            if (packageInfo != null) {
                int currentVer = packageInfo.versionCode;
                int lastVer = SharedPreferUtil.readInt(this, Constants.SP_FILE_COMMON,
                        "VERSION_KEY", 0);
                if (currentVer > lastVer) {
                    SharedPreferUtil.write(this, Constants.SP_FILE_COMMON, "VERSION_KEY",
                            currentVer);
                    // first time! = 安装更新后初次打开
                    isFirst = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isFirst;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps back presses from reaching the activity,
            // so the splash can't be dismissed early.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        TDevice.updateFullscreenStatus(SplashActivity.this, false);
        // A splash destroyed within the delay starts nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    Runnable goToMainActivity = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            TDevice.updateFullscreenStatus(SplashActivity.this, false);
            finish();
        }
    };
}
