/*
 * Base screen that fixes the creation order for subclasses and offers shared helpers. onCreate
 * restores the default language if none is set and inflates the layout id from initResource. It
 * then calls initSavedInstanceState, initView and initData in that order, and finally reports the
 * start to the push agent. The helpers add right-hand text to item views, show or hide a shared
 * wait dialog, and check connectivity with a toast.
 */
package com.cydelix.moe.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.CustomLinearItemView;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.ixtanix.library.utils.LanguageUtil;
import com.cydelix.moe.R;
import com.umeng.message.PushAgent;

/**
 * Subclasses pass this as the click listener of their views and override onClick to dispatch by
 * view id.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!LanguageUtil.isSetValue()) {
            LanguageUtil.resetDefaultLanguage();
        }
        // The layout must be set before initView so its findViewById calls resolve. initData runs
        // afterwards, so it can use the views found there.
        setContentView(initResource());
        initSavedInstanceState(savedInstanceState);
        initView();
        initData();
        PushAgent.getInstance(this).onAppStart();
    }

    protected void initSavedInstanceState(Bundle mSavedInstanceState) {

    }

    public abstract int initResource();


    public abstract void initView();

    public abstract void initData();

    @Override
    public void onClick(View v) {
    }

    /**
     * 获取设置好文字颜色和大小的TextView
     */
    public TextView getTextView() {
        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(R.color.text_color_light));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_normal));
        return textView;
    }

    /**
     * Pairs civs[i] with text[i]. Arrays of different length, such as 3 items and 2 texts, throw a
     * RuntimeException before any view is touched.
     */
    public void initCivRightView(CustomLinearItemView[] civs, String[] text) {
        if (civs.length != text.length) {
            throw new RuntimeException("条目数量不正确");
        }
        for (int i = 0; i < civs.length; i++) {
            TextView textView = getTextView();
            textView.setText(text[i]);
            civs[i].addRightAreaView(textView);
        }
    }

    /**
     * All three overloads end in DialogHelper.showWaitDialog. The no-argument one uses the loading
     * string.
     */
    public ProgressDialog showWaitDialog() {
        return showWaitDialog(R.string.rl_loading);
    }

    public ProgressDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    public ProgressDialog showWaitDialog(String message) {
        return DialogHelper.showWaitDialog(this, message);
    }

    public void hideWaitDialog() {
        DialogHelper.hideWaitDialog();
    }

    /**
     * Returns false and shows the no-internet toast when offline, so callers only need to return
     * early.
     */
    public boolean isNetworkConnected() {
        if (!NetUtil.isNetworkConnected(this)) {
            Toaster.toast(R.string.tip_no_internet);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
