/*
 * Builds the dialog shown after a successful sign-in. The constructor inflates dialog_sign, caches
 * its four text views and sets the content, and onCreate later fixes the window width on the first
 * show. Callers fill the texts through the setters, which work as soon as the dialog is
 * constructed, even before show(). Touching outside the dialog doesn't close it, but the close
 * icon does.
 */
package com.cydelix.moe.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;

/**
 * @Description: 签到成功的dialog
 */
public class SignDialog extends Dialog {
    private Context mContext;
    private ImageView iv_dismiss_sign_dialog;
    private TextView tv_sign_days;
    private TextView tv_sign;
    private TextView tv_change_point;
    private TextView tv_point;

    public SignDialog(@NonNull Context context) {
        this(context, R.style.sign_dialog);
    }

    public SignDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        // initView runs in the constructor, so the views exist before any setter or show() call.
        initView();
    }

    private void initView() {
        // With a null parent, the root's own layout params are dropped, and setContentView below
        // supplies a width of MATCH_PARENT and a height of WRAP_CONTENT instead.
        View view = getLayoutInflater().inflate(R.layout.dialog_sign, null);
        iv_dismiss_sign_dialog = (ImageView) view.findViewById(R.id.iv_dismiss_sign_dialog);
        tv_sign_days = (TextView) view.findViewById(R.id.tv_sign_days);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        tv_change_point = (TextView) view.findViewById(R.id.tv_change_point);
        tv_point = (TextView) view.findViewById(R.id.tv_point);

        iv_dismiss_sign_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.setCanceledOnTouchOutside(false);
        setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // This runs after initView, and the width computed by TDevice.dip2px from 304 replaces the
        // window's current width while the height is left as is.
        layoutParams.width = TDevice.dip2px(getContext(), 304);
        getWindow().setAttributes(layoutParams);
    }

    public void setSignDays(String days) {
        tv_sign_days.setText(days);
    }

    /**
     * 隐藏天数
     *
     * @param visibility
     */
    public void setSignDaysVisibility(int visibility) {
        tv_sign_days.setVisibility(View.GONE);
    }

    /**
     * The share reminder text is written into tv_sign.
     */
    public void setShareRemind(String shareRemind) {
        tv_sign.setText(shareRemind);
    }

    public void setChangePoint(String string) {
        tv_change_point.setText(string);
    }

    public void setPoint(String point) {
        tv_point.setText(point);
    }

}
