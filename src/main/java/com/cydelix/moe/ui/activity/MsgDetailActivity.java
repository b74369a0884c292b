/*
 * Notification detail screen whose hooks return layout id 0 and set up no views or data.
 */
package com.cydelix.moe.ui.activity;

import com.cydelix.moe.base.BaseActivity;

/**
 * Description: 通知详情
 */
public class MsgDetailActivity extends BaseActivity {
    @Override
    public int initResource() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
