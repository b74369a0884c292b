/*
 * Registers a phone account in two steps. getVerificationCode requests a code for the phone with
 * task "reg" and starts a 60-second countdown that locks the resend button. register checks the
 * form and posts phone, code, password and the task_id returned by the code request. On success
 * the user info from the response is cached, a RegisterEvent is posted, and the profile completion
 * screen opens before this one closes. The countdown is shared by its own finish callback, the
 * code request's failure callback and onDestroy, each of which cancels it.
 */
package com.cydelix.moe.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeCounter;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.UIHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//注册
public class RegisterActivity extends BaseActivity {

    private EditText id_l_r_phone;// 电话
    private EditText id_l_r_verification_code;// 验证码
    private EditText id_l_r_pwd;// 密码
    private EditText id_l_r_verify_pwd;// 再次输入的密码
    private TextView tv_register;// 注册
    private TextView tv_aup;// 用户协议
    private LinearLayout btnIdentifyRepeat;// 重新获取验证码按钮
    /**
     * Label inside btnIdentifyRepeat that shows either the remaining seconds or the get-code text.
     */
    private TextView mTvGetIdentifyCodeRepeat;
    /**
     * Only one countdown is kept; a new code request cancels the previous one before replacing it.
     */
    private TimeCounter timeCounter;
    /**
     * task_id from the last successful code response, sent with the registration when non-empty.
     */
    private String mTaskId;
    private int mCurrentType;

    @Override
    public int initResource() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        initTitleBar();
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        tv_aup = (TextView) findViewById(R.id.tv_aup);
        tv_aup.setOnClickListener(this);
        id_l_r_phone = (EditText) findViewById(R.id.id_l_r_phone);
        id_l_r_verification_code = (EditText) findViewById(R.id.id_l_r_verification_code);
        id_l_r_pwd = (EditText) findViewById(R.id.id_l_r_pwd);
        id_l_r_verify_pwd = (EditText) findViewById(R.id.id_l_r_verify_pwd);
        btnIdentifyRepeat = (LinearLayout) findViewById(R.id.id_reg_get_identify_code);
        btnIdentifyRepeat.setOnClickListener(this);
        mTvGetIdentifyCodeRepeat = (TextView) findViewById(R.id.id_reg_repeat_code);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reg_get_identify_code:
                getVerificationCode();
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_aup:
                // 用户协议
                UIHelper.showBaseWebviewActivity(RegisterActivity.this,
                        DamaiApi.API_USER_TERM_CN,
                        ResourceUtil.getString(R.string.str_title_aup));
                break;
            default:
                break;
        }
    }

    //注册
    private void register() {
        // The form is only checked and sent when the network is connected.
        if (isNetworkConnected()) {
            // Inputs are trimmed, so a field of only spaces counts as empty and leading or
            // trailing spaces never reach the password.
            String phone = id_l_r_phone.getText().toString().trim();
            String code = id_l_r_verification_code.getText().toString().trim();
            String pwd = id_l_r_pwd.getText().toString().trim();
            String verify_pwd = id_l_r_verify_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toaster.toast(R.string.tip_please_input_phonenumber);
                id_l_r_phone.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(code)) {
                Toaster.toast(R.string.tip_please_input_verificationcode);
                id_l_r_verification_code.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                Toaster.toast(R.string.tip_please_input_password);
                id_l_r_pwd.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(verify_pwd)) {
                Toaster.toast(R.string.tip_please_input_password_again);
                id_l_r_verify_pwd.requestFocus();
                return;
            }
            // Compared after trimming, so "abc " and "abc" count as the same password.
            if (!pwd.equals(verify_pwd)) {
                Toaster.toast(R.string.tip_please_input_same_password);
                id_l_r_pwd.requestFocus();
                return;
            }
            showWaitDialog(R.string.tip_registering);
            Map<String, String> params = new HashMap<>();
            // task_id is left out when no code request has succeeded yet, e.g. when a code is
            // typed without pressing the get-code button.
            if (!TextUtils.isEmpty(mTaskId)) {
                params.put("task_id", mTaskId);
            }
            params.put("code", code);
            params.put("phone", phone);
            params.put("password", pwd);
            String requestUrl = DamaiApi.API_REGISTER;
            RequestManager.getInstance().startPostRequest(requestUrl, params, registerResponseListener());
        }
    }

    private ResponseDataListener registerResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                // The response is read as a JSONObject of user fields; caching it first makes the
                // session available to the profile screen opened next, which takes uid and token
                // from UserManager.
                UserManager.getInstance().setUserInfo((JSONObject) o);
                EventBus.getDefault().post(new BaseEvent.RegisterEvent());
                UIHelper.showPerfectInfoActivity(RegisterActivity.this);
                finish();
            }
        };
    }

    //获取验证码
    private void getVerificationCode() {
        String phone = id_l_r_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toaster.toast(R.string.tip_please_input_phonenumber);
            id_l_r_phone.requestFocus();
        } else {
            // The button is greyed and disabled before the request, so repeat taps cannot start
            // another request while the countdown runs.
            btnIdentifyRepeat.setBackgroundResource(R.drawable.shape_common_gray);
            btnIdentifyRepeat.setEnabled(false);
            if (timeCounter != null) {
                timeCounter.cancel();
            }
            // 60000 ms total with 1000 ms ticks; each tick shows whole seconds by integer
            // division, e.g. 42500 ms left shows "42s".
            timeCounter = new TimeCounter(60000, 1000, new TimeCounter.TimeCounterListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvGetIdentifyCodeRepeat.setText(String.valueOf(millisUntilFinished / 1000) + "s");
                }

                @Override
                public void onFinish() {
                    // Restores the button text, background and enabled state once the minute is
                    // over.
                    mTvGetIdentifyCodeRepeat.setText(ResourceUtil.getString(R.string.get_verification_code));
                    btnIdentifyRepeat.setBackgroundResource(R.drawable.selector_common_corner);
                    btnIdentifyRepeat.setEnabled(true);
                    timeCounter.cancel();
                }
            });
            // The countdown starts before the network call, so the button stays locked while the
            // request is in flight.
            timeCounter.start();
            showWaitDialog(R.string.getting_verification_code);
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            // task "reg" is the registration task value sent with the code request.
            params.put("task", "reg");
            String requestUrl = DamaiApi.API_GET_VERIFICATION_CODE;
            RequestManager.getInstance().startPostRequest(requestUrl, params, getCodeResponseListener());
        }
    }

    private ResponseDataListener getCodeResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                // A failed request unlocks the button at once instead of waiting out the
                // countdown.
                mTvGetIdentifyCodeRepeat.setText(ResourceUtil.getString(R.string.get_verification_code));
                btnIdentifyRepeat.setBackgroundResource(R.drawable.selector_common_corner);
                btnIdentifyRepeat.setEnabled(true);
                timeCounter.cancel();
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                JSONObject jsonObject = (JSONObject) o;
                id_l_r_verification_code.requestFocus();
                // Stored for register(); a later successful code request overwrites it.
                mTaskId = ConvertUtils.getStringFromObject(jsonObject.get("task_id"));
                // When the response includes the code itself, it is shown as a toast.
                if (jsonObject.has("code")) {
                    Toaster.toast(ConvertUtils.getStringFromObject(jsonObject.get("code")));
                }
            }
        };
    }

    //标题栏
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.register_title));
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
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep updating this finished screen.
        if (timeCounter != null) {
            timeCounter.cancel();
        }
    }
}
