/*
 * Builders for common dialogs: a progress dialog kept in one static slot, so that only one shown
 * wait dialog is held at a time; confirm dialogs with a positive and a cancel button; and a
 * list-of-items builder. The shorter showDialog overloads pass a null title, and the shortest also
 * makes the dialog cancelable by back press and by outside touch.
 */
package com.ixtanix.library.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    /**
     * Holds the wait dialog shown through showWaitDialog; hideWaitDialog dismisses it and clears
     * the slot.
     */
    private static ProgressDialog sWaitDialog;

    public static ProgressDialog getWaitDialog(Context context, String message) {
        // Only builds the dialog: the caller must show it, and it is not kept in sWaitDialog.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public static ProgressDialog showWaitDialog(Context context, String message) {
        // Any earlier wait dialog is dismissed first, so two calls in a row leave only the newer
        // one on screen.
        hideWaitDialog();
        sWaitDialog = getWaitDialog(context, message);
        sWaitDialog.show();
        return sWaitDialog;
    }

    public static void hideWaitDialog() {
        if (sWaitDialog != null) {
            sWaitDialog.dismiss();
            sWaitDialog = null;
        }
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive,
                                         boolean cancelable, boolean cancelOnTouchOutside,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .create();
        // Set after create because the builder offers only setCancelable; outside touches close
        // the dialog only when this is true.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String message, String positive, boolean cancelable,
                                         boolean cancelOnTouchOutside, DialogInterface.OnClickListener listener) {
        return showDialog(context, null, message, positive, cancelable, cancelOnTouchOutside, listener);
    }

    public static AlertDialog showDialog(Context context, String message, String positive,
                                         DialogInterface.OnClickListener listener) {
        return showDialog(context, message, positive, true, true, listener);
    }

    public static AlertDialog.Builder getSelectDialog(Context context, String title, String[] items,
                                                      DialogInterface.OnClickListener listener) {
        // Returns the builder unshown, so the caller can add more settings before showing it.
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
    }
}
