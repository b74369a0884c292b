/*
 * Title-less dialog with one option and a cancel entry. The caller sets the option's text through
 * setFollowOptionsText, and taps on it go to the listener. Cancel only dismisses, and the option
 * tap does not dismiss, so the listener must do that if wanted.
 */
package com.cydelix.moe.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.moe.R;

/**
 * One follow option (its text set by the caller) and a cancel entry that closes the dialog.
 */
public class FriendFollowDialog extends Dialog {
    private TextView tv_follow_options;
    private OnFollowOptionsClickListener onFollowOptionsClickListener;

    public FriendFollowDialog(@NonNull Context context) {
        super(context);
        // Must run before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_friend_follow);
        tv_follow_options = (TextView) findViewById(R.id.tv_follow_options);
        tv_follow_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a listener is set do nothing.
                if (onFollowOptionsClickListener != null) {
                    onFollowOptionsClickListener.onClick(view);
                }
            }
        });
        findViewById(R.id.tv_follow_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setFollowOptionsText(String text) {
        tv_follow_options.setText(text);
    }

    public void setOnFollowOptionsClickListener(OnFollowOptionsClickListener listener) {
        this.onFollowOptionsClickListener = listener;
    }

    public interface OnFollowOptionsClickListener {
        void onClick(View view);
    }
}
