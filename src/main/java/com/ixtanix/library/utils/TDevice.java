/*
 * Stateless device helpers: storage state, dp-to-pixel conversion, screen width, the fullscreen
 * window flag, a running-process check and soft-keyboard detection.
 */
package com.ixtanix.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

public class TDevice {

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(Context context, double dpValue) {
        // Adding 0.5 before the int cast rounds to nearest; e.g. 10dp at density 2.75 is 27.5 +
        // 0.5, giving 28px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(double dpValue) {
        // Uses the system Resources, so the density comes from the device display and not from any
        // context's configuration.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        // System display width in pixels, which changes with orientation.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void updateFullscreenStatus(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list counts as not running.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Compares against the process name, which matches the package name only for a
                // process running under its default name.
                if (packageName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the visible frame of the root view is cut by more than 100dp (the soft keyboard). */
    public static boolean isKeyboardShow(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // The gap between the view's bottom and the visible frame's bottom must exceed 100dp; at
        // density 3 that is more than 300px.
        return rootView.getBottom() - rect.bottom > dip2px(rootView.getContext(), 100);
    }
}
