/*
 * Shows short toasts with a custom layout. init must run before any toast call: it stores the
 * context, layout and text view id that every toast uses. After destroy clears the context, init
 * must run again before the next toast.
 */
package com.ixtanix.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {
    private static Context sContext;
    private static int sLayoutRes;
    private static int sTextViewId;

    public static void init(Context context, int layoutRes, int textViewId) {
        sContext = context;
        sLayoutRes = layoutRes;
        sTextViewId = textViewId;
    }

    public static void destroy() {
        sContext = null;
    }

    public static void toast(int resId) {
        // Resolves the string resource, then hands the text to the String overload.
        toast(sContext.getString(resId));
    }

    public static void toast(String text) {
        // A new view and Toast are built on each call, so several calls queue separate toasts
        // rather than reusing one.
        View view = LayoutInflater.from(sContext).inflate(sLayoutRes, null);
        ((TextView) view.findViewById(sTextViewId)).setText(text);
        Toast toast = new Toast(sContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
