/*
 * Base for fragments with three hooks. onCreateView inflates the layout id from initResource, then
 * calls initUI with that view and initData before returning it. The context kept in onAttach
 * serves the helpers.
 */
package com.cydelix.moe.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.cydelix.moe.R;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(initResource(), container, false);
        initUI(view);
        initData();
        return view;
    }

    public abstract int initResource();

    public abstract void initUI(View view);

    public abstract void initData();

    public void hideWaitDialog() {
        DialogHelper.hideWaitDialog();
    }

    /**
     * Shows the no-internet toast before returning false; mContext is set only in onAttach, so
     * call this while attached.
     */
    public boolean isNetworkConnected() {
        if (!NetUtil.isNetworkConnected(mContext)) {
            Toaster.toast(R.string.tip_no_internet);
            return false;
        }
        return true;
    }
}
