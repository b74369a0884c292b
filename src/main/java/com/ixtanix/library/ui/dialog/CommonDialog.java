/*
 * A Dialog subclass whose setContent places a view at full width with an even margin; its
 * constructors pass straight to Dialog.
 */
package com.ixtanix.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme) {
        // theme is a style resource applied to the dialog window.
        super(context, theme);
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Sets the view as the full-width dialog content, with the given margin (px) on every side.
     */
    public void setContent(View view, int margin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A margin of 24 leaves 24 px on each side, so the view is as wide as its container minus
        // 48 px.
        params.setMargins(margin, margin, margin, margin);
        setContentView(view, params);
    }
}
