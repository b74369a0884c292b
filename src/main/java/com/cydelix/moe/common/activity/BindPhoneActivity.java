/*
 * Screen for binding a phone number to the logged-in account or changing it. The intent's type
 * extra picks the mode: 2 means bind and also asks for a password, and any other value means
 * change. The user first requests a verification code, which locks the request button for 60
 * seconds and stores the task_id from the reply. The confirm button then sends the phone, code,
 * that task_id and login credentials. On success it updates the stored phone, closes the screen
 * and posts a BindPhoneEvent.
 */
package com.cydelix.moe.common.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeCounter;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码绑定/修改
 */
public class BindPhoneActivity extends BaseActivity {

    /**
     * Only the value 2 is tested. Anything else, including 1 or a missing key read by getInt as 0,
     * is treated as change.
     */
    public static final String INTENT_TYPE = "type"; // 1,修改手机；2，绑定手机
    /**
     * 验证码输入区域
     */
    private View mCodeContainer;
    /**
     * This row and the background image below it are shown only in bind mode.
     */
    private View id_l_r_pwd_container;
    private View iv_bg_login_input1;
    private EditText mEdtPhone;
    private EditText mEdtPwd;
    private EditText mEdtCode;


    private TitleBar titlebar;
    private TextView tv_sure;

    /**
     * Countdown that keeps the code button disabled. It is held in a field so a new request or
     * onDestroy can cancel the running one.
     */
    private TimeCounter timeCounter;
    private TextView mTvGetIdentifyCodeRepeat;
    private LinearLayout btnIdentifyRepeat;
    /**
     * task_id from the last code reply. It stays null until a code request succeeds and is then
     * sent with the bind request.
     */
    private String mTaskId;
    private int mCurrentType; // 1,修改手机；2，绑定手机


    @Override
    public int initResource() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {
        initTitleBar();
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);

        mCodeContainer = findViewById(R.id.id_l_r_verification_code_container);
        id_l_r_pwd_container = findViewById(R.id.id_l_r_pwd_container);
        iv_bg_login_input1 = findViewById(R.id.iv_bg_login_input1);
        mEdtPhone = (EditText) findViewById(R.id.id_l_r_phone);
        mEdtPwd = (EditText) findViewById(R.id.id_l_r_pwd);
        mEdtCode = (EditText) findViewById(R.id.id_l_r_verification_code);


        btnIdentifyRepeat = (LinearLayout) findViewById(R.id.id_reg_get_identify_code);
        btnIdentifyRepeat.setOnClickListener(this);
        mTvGetIdentifyCodeRepeat = (TextView) findViewById(R.id.id_reg_repeat_code);
    }

    @Override
    public void initData() {
        // Replaces the title set in initTitleBar, which always starts with the bind title.
        mCurrentType = getIntent().getExtras().getInt(INTENT_TYPE);
        if (mCurrentType == 2) {
            titlebar.setTitle(ResourceUtil.getString(R.string.personal_center_bind_phone));
            id_l_r_pwd_container.setVisibility(View.VISIBLE);
            iv_bg_login_input1.setVisibility(View.VISIBLE);
        } else {
            titlebar.setTitle(ResourceUtil.getString(R.string.modify_personal_center_bind_phone));
            id_l_r_pwd_container.setVisibility(View.GONE);
            iv_bg_login_input1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_reg_get_identify_code:// 获取验证码
                getVerificationCode(); // 获取验证码
                break;
            case R.id.tv_sure:
                bindPhone();
                break;
        }

    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        // Checks run in this order: network, phone, code, login, then password in bind mode. The
        // first failing check shows a toast, focuses its field where there is one, and stops.
        if (!isNetworkConnected())
            return;
        final String phone = mEdtPhone.getText().toString();
        final String code = mEdtCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_phonenumber));
            mEdtPhone.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_verificationcode));
            mEdtCode.requestFocus();
        }
        else {
            if (!UserManager.getInstance().isLogin(true)) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            // Left out when no code reply has arrived yet, so the request then carries no task_id.
            if (!TextUtils.isEmpty(mTaskId)) {
                params.put("task_id", mTaskId);
            }

            params.put("uid", UserManager.getInstance().getUid());
            params.put("token",UserManager.getInstance().getToken());
            params.put("code", code);
            params.put("phone", phone);

            // The password check comes after params are built but before the wait dialog, so
            // returning here leaves no dialog to hide.
            if (mCurrentType == 2) {
                // 绑定手机时必须输入密码
                final String password = mEdtPwd.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_password));
                    mEdtPwd.requestFocus();
                    return;
                }
                params.put("password", password);
            }
            showWaitDialog(ResourceUtil.getString(R.string.is_binding));
            String url;
            // The mode picks the endpoint the same way getVerificationCode picks the task value,
            // bind_phone or edit_phone.
            if (mCurrentType == 2) { // 绑定手机

                url = DamaiApi.API_BIND_PHONE;
            } else {
                url = DamaiApi.API_EDIT_PHONE; // 更换手机号码
            }
            RequestManager.getInstance().startPostRequest(url, params, bindPhoneResponseListener(phone));
        }

    }

    /**
     * The phone is captured at click time, so edits to the field while waiting do not change what
     * gets saved. Both paths hide the wait dialog. On success the local user record gets the new
     * phone, the screen finishes and a BindPhoneEvent carries the phone to subscribers.
     */
    private ResponseDataListener bindPhoneResponseListener(final String phone) {

        return new ResponseDataListener() {
            @Override
            public void onFailed(String error) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(error);
            }

            @Override
            public void onSuccess(Object data) throws JSONException {
                hideWaitDialog();
                UserManager.getInstance().setPhone(phone);
                finish();
                EventBus.getDefault().post(new Event.BindPhoneEvent(phone));
            }
        };
    }


    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        if (!isNetworkConnected())
            return;
        final String phone = mEdtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_phonenumber));
            mEdtPhone.requestFocus();
        } else {
            if (!UserManager.getInstance().isLogin(true)) {
                return;
            }

            //计时器
            btnIdentifyRepeat.setBackgroundResource(R.drawable.shape_common_gray);
            btnIdentifyRepeat.setEnabled(false);//不可点击

            // Cancelling any earlier countdown keeps two timers from writing the same label.
            if (timeCounter != null)
                timeCounter.cancel();

            // 60 * 1000 ms in total with 1000 ms ticks. onTick shows the whole seconds left, so
            // 42500 ms shows 42.
            timeCounter = new TimeCounter(60 * 1000, 1000, new TimeCounter.TimeCounterListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvGetIdentifyCodeRepeat.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Restores the label, background and enabled state that getVerificationCode
                    // changed.
                    mTvGetIdentifyCodeRepeat.setText(ResourceUtil.getString(R.string.get_verification_code));
                    btnIdentifyRepeat.setBackgroundResource(R.drawable.selector_common_corner);
                    btnIdentifyRepeat.setEnabled(true);//可点击按钮
                    timeCounter.cancel();
                }
            });
            timeCounter.start();




            Map<String, String> params = new HashMap<>();

            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            params.put("phone", phone);
            // bind_phone when the type is 2 and edit_phone otherwise, matching the endpoint chosen
            // in bindPhone.
            params.put("task", mCurrentType == 2 ? "bind_phone" : "edit_phone");//bind_phone 绑定手机；edit_phone 修改手机

            String url = DamaiApi.API_GET_VERIFICATION_CODE;
            RequestManager.getInstance().startPostRequest(url, params, getCodeResponseListener());
        }
    }

    private ResponseDataListener getCodeResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String error) {
                CommonUtils.onFailedRemind(error);
            }

            @Override
            public void onSuccess(Object data) throws JSONException {
                // The reply is read as a JSONObject. JSONObject.get throws JSONException when a
                // key is absent, which onSuccess declares.
                JSONObject jsonObject = (JSONObject) data;
                mEdtCode.requestFocus();
                // Kept for bindPhone, which sends it only when it is non-empty.
                mTaskId = ConvertUtils.getStringFromObject(jsonObject.get("task_id"));
                // 屏幕显示出来
                Toaster.toast(ConvertUtils.getStringFromObject(jsonObject.get("code")));
            }
        };
    }


    /**
     * The title set here is the bind title, and initData overrides it in change mode. The back
     * arrow only finishes the screen.
     */
    private void initTitleBar() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.personal_center_bind_phone));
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
        if (timeCounter != null)
            timeCounter.cancel();
    }
}
