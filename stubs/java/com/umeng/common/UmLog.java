// Stands in for the Umeng push SDK's log helper.
package com.umeng.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
