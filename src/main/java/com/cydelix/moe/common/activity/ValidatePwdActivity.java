/*
 * Asks the logged-in user for the login password and checks it with the server before opening the
 * bind-phone page. The submit button calls ValidatePwd, which checks the trimmed input locally and
 * then posts it with the uid and token. On success UIHelper opens the bind-phone page and this
 * page stays underneath. The page closes when a BindPhoneEvent arrives over EventBus, so it
 * registers in initView and unregisters in onDestroy.
 */
package com.cydelix.moe.common.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.CustomClearEdittext;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.UIHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 验证密码页面
 */
public class ValidatePwdActivity extends BaseActivity {
    private Button mBtnSubmit;
    private CustomClearEdittext mEdtPwd;
    /**
     * Holds the last trimmed input; it is set on each submit and sent as the "password" parameter.
     */
    private String mPwd;
    private String mValidateType;

    @Override
    public int initResource() {
        return R.layout.activity_validate_pwd;
    }

    @Override
    public void initView() {
        initTitleBar();
        mBtnSubmit = (Button) findViewById(R.id.btn_register_confirm);
        mEdtPwd = (CustomClearEdittext) findViewById(R.id.cib_register_pwd);
        // The activity itself is the click listener; onClick routes the button by its id.
        mBtnSubmit.setOnClickListener(this);
        Intent intent = getIntent();
        // 获取验证密码的类型
        if (intent != null) {
            mValidateType = intent.getStringExtra(Constants.VALIDATE_PWD_TYPE);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle(ResourceUtil.getString(R.string.verify_login_password));
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }

    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_confirm:
                ValidatePwd();
                break;
        }
    }

    /**
     * 校验密码
     */
    private void ValidatePwd() {
        // 获取密码
        mPwd = mEdtPwd.getText().trim();
        // Offline, no field check runs and nothing is sent.
        if (isNetworkConnected()) {
            if (TextUtils.isEmpty(mPwd)) {
                mEdtPwd.setError(ResourceUtil.getString(R.string.tip_please_input_password));
                mEdtPwd.requestFocus();
            } else if (mPwd.length() < 6) {
                mEdtPwd.setError(ResourceUtil.getString(R.string.tip_input_password_limit));
                mEdtPwd.requestFocus();
            } else if (UserManager.getInstance().isLogin(true)) {
                showWaitDialog(R.string.in_the_validation);
                Map<String, String> params = new HashMap<>();
                params.put("uid", UserManager.getInstance().getUid());
                params.put("token", UserManager.getInstance().getToken());
                params.put("password", mPwd);
                // Both callbacks hide the wait dialog shown above.
                RequestManager.getInstance().startPostRequest(DamaiApi.API_CHECK_PASSWORD, params, responseListener());
            }
        }
    }

    /**
     * 密码回调
     */
    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object result) throws JSONException {
                hideWaitDialog();
                UIHelper.showBindPhoneActivity(ValidatePwdActivity.this, 1);
            }

            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }
        };
    }

    /**
     * Runs on the main thread for any BindPhoneEvent and closes this page, which stayed open under
     * the bind-phone page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindPhone(Event.BindPhoneEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
