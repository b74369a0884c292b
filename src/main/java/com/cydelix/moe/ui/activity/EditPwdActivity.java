/*
 * Lets the user either recover a forgotten password with a phone number and SMS code, or change
 * the password by giving the old one, on one shared layout. initData reads the mode from the
 * launching intent and reshapes the fields. onClick then sends each tap either to the
 * verification-code request or to the submit path for that mode. A successful code request stores
 * a task id in mTaskId, which the recovery request sends back. A countdown in timeCounter locks
 * the code button while a code is pending, and it is cancelled when the request fails or the
 * screen is destroyed.
 */
package com.cydelix.moe.ui.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPwdActivity extends BaseActivity {

    private TitleBar titlebar;

    private TextView tv_sure;

    /**
     * Holds the phone number in recovery mode and the old password in change mode; initData
     * relabels and masks it for the latter.
     */
    private EditText et_phone;

    private EditText et_verification_code;

    /**
     * Only RETRIEVE_PWD gets the recovery flow; any other value, including the 0 default when the
     * extra is absent, is treated as a password change.
     */
    private int editPwdType;

    public static final String EDIT_PWD_TYPE = "edit_pwd_type";

    // 修改密码
    public static final int CHANGE_PWD = 1;

    // 找回密码
    public static final int RETRIEVE_PWD = 2;

    private EditText et_pwd;

    private TextView mTvGetIdentifyCodeRepeat; // 获取验证码

    private TimeCounter timeCounter;

    private LinearLayout btnIdentifyRepeat;

    private LinearLayout id_l_r_verification_code_container;

    private ImageView iv_bg_login_input1;

    /**
     * Set from the task_id field of a successful verification-code response; stays null until
     * then, in which case recovery requests omit it.
     */
    private String mTaskId;

    @Override
    public int initResource() {
        return R.layout.activity_edit_pwd;
    }

    @Override
    public void initView() {
        initTitleBar();
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btnIdentifyRepeat = (LinearLayout) findViewById(R.id.id_reg_get_identify_code);
        btnIdentifyRepeat.setOnClickListener(this);
        mTvGetIdentifyCodeRepeat = (TextView) findViewById(R.id.id_reg_repeat_code);
        id_l_r_verification_code_container = (LinearLayout) findViewById(R.id.id_l_r_verification_code_container);
        iv_bg_login_input1 = (ImageView) findViewById(R.id.iv_bg_login_input1);
    }

    @Override
    public void initData() {
        // An intent without this extra yields 0, which falls into the change-password branch
        // below.
        editPwdType = getIntent().getIntExtra(EDIT_PWD_TYPE, 0);
        if (editPwdType == RETRIEVE_PWD) {
            titlebar.setTitle(ResourceUtil.getString(R.string.str_retrieve_pwd));
            // A text field of the password variation; the transformation method below masks it.
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_pwd.setHint(ResourceUtil.getString(R.string.tip_please_input_new_password_limit));
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {
            titlebar.setTitle(ResourceUtil.getString(R.string.change_pwd));
            // Change mode needs no SMS code, so the code row and its input background are hidden
            // and et_phone is reused as a masked old-password field.
            id_l_r_verification_code_container.setVisibility(View.GONE);
            iv_bg_login_input1.setVisibility(View.GONE);
            et_phone.setHint(ResourceUtil.getString(R.string.tip_please_input_old_password));
            et_phone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_pwd.setHint(ResourceUtil.getString(R.string.tip_please_input_new_password_limit));
            et_phone.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reg_get_identify_code:
                getVerificationCode();
                break;
            case R.id.tv_sure:
                // The submit button dispatches on the mode fixed in initData; it is not re-read
                // from the intent here.
                if (editPwdType == RETRIEVE_PWD) {
                    retrievePwd();
                } else {
                    changePwd();
                }

                break;
        }

    }

    /**
     * 找回密码
     */
    private void retrievePwd() {
        // Returns without validating or sending anything when isNetworkConnected reports no
        // connection.
        if (!isNetworkConnected()) {
            return;
        }

        // Values are trimmed, so a field holding only spaces counts as empty in the checks below.
        String phone = et_phone.getText().toString().trim();
        String code = et_verification_code.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();

        // Fields are checked in screen order and only the first empty one is reported and focused;
        // for example, with phone and code empty, only the phone prompt appears.
        if (TextUtils.isEmpty(phone)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_phonenumber));
            et_phone.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_verificationcode));
            et_verification_code.requestFocus();
        } else if (TextUtils.isEmpty(pwd)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_new_password_limit));
            et_pwd.requestFocus();
        } else {
            showWaitDialog(ResourceUtil.getString(R.string.editing));
            Map<String, String> params = new HashMap<>();
            // task_id is sent only after a code request has succeeded in this screen instance;
            // otherwise the request carries just code, phone and password.
            if (!TextUtils.isEmpty(mTaskId)) {
                params.put("task_id", mTaskId);
            }
            params.put("code", code);
            params.put("phone", phone);
            params.put("password", pwd);
            String requestUrl = DamaiApi.API_FIND_PASSWORD;
            RequestManager.getInstance().startPostRequest(requestUrl, params, retrievePwdResponseListener());
        }

    }

    /**
     * 找回密码返回
     */
    private ResponseDataListener retrievePwdResponseListener() {
        return new ResponseDataListener() {

            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                // Recovery closes the screen on success without a toast, unlike changePwd's
                // listener.
                finish();
            }
        };
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        if (!isNetworkConnected()) {
            return;
        }

        // In change mode et_phone carries the old password, as set up in initData.
        String oldPwd = et_phone.getText().toString().trim();
        String newPwd = et_pwd.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_old_password));
            et_phone.requestFocus();
        } else if (TextUtils.isEmpty(newPwd)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_new_password));
            et_pwd.requestFocus();
        } else {
            showWaitDialog(ResourceUtil.getString(R.string.editing));
            Map<String, String> params = new HashMap<>();
            params.put("old_password", oldPwd);
            params.put("password", newPwd);
            // Credentials are attached only when UserManager reports a login; otherwise the
            // request goes out with just the two passwords.
            if (UserManager.getInstance().isLogin(false)) {
                params.put("uid", UserManager.getInstance().getUid());
                params.put("token", UserManager.getInstance().getToken());
            }
            String requestUrl = DamaiApi.API_EDIT_PASSWORD;
            RequestManager.getInstance().startPostRequest(requestUrl, params, changePwdResponseListener());
        }

    }

    /**
     * 修改密码返回
     */
    private ResponseDataListener changePwdResponseListener() {
        return new ResponseDataListener() {

            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                Toaster.toast(ResourceUtil.getString(R.string.edit_success));
                hideWaitDialog();
                finish();
            }
        };
    }

    //获取验证码
    private void getVerificationCode() {
        if (!isNetworkConnected()) {
            return;
        }

        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_please_input_phonenumber));
            et_phone.requestFocus();
        } else {
            // The button is greyed and disabled before the request so repeated taps cannot start
            // overlapping requests while the countdown runs.
            btnIdentifyRepeat.setBackgroundResource(R.drawable.shape_common_gray);
            btnIdentifyRepeat.setEnabled(false);

            // Cancelling any earlier countdown keeps two timers from writing to the same label.
            if (timeCounter != null) {
                timeCounter.cancel();
            }
            // The countdown starts before the request is sent; getCodeResponseListener's onFailed
            // stops it and restores the button if the request fails.
            timeCounter = new TimeCounter(60000, 1000, new TimeCounter.TimeCounterListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left; 42000 ms remaining displays as 42.
                    mTvGetIdentifyCodeRepeat.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // On expiry the label, background and enabled state return to what they were
                    // before the tap.
                    mTvGetIdentifyCodeRepeat.setText(ResourceUtil.getString(R.string.get_verification_code));
                    btnIdentifyRepeat.setBackgroundResource(R.drawable.selector_common_corner);
                    btnIdentifyRepeat.setEnabled(true);
                    timeCounter.cancel();
                }
            });
            timeCounter.start();

            // The dialog text appends "..." to the same string used as the button label.
            showWaitDialog(ResourceUtil.getString(R.string.get_verification_code) + "...");
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            // The task value is fixed for this request regardless of editPwdType.
            params.put("task", "find_pwd");
            String requestUrl = DamaiApi.API_GET_VERIFICATION_CODE;
            RequestManager.getInstance().startPostRequest(requestUrl, params, getCodeResponseListener());
        }

    }
    //获取验证码返回
    private ResponseDataListener getCodeResponseListener() {
        return new ResponseDataListener() {

            @Override
            public void onFailed(String msg) {
                // Mirrors the countdown's onFinish so the user can ask for a code again at once;
                // timeCounter is non-null here because it was created before the request.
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
                et_verification_code.requestFocus();
                // Kept for retrievePwd, which sends it back with the code.
                mTaskId = ConvertUtils.getStringFromObject(jsonObject.get("task_id"));
                // When the response includes a code field, its value is shown in a toast.
                if (jsonObject.has("code")) {
                    Toaster.toast(ConvertUtils.getStringFromObject(jsonObject.get("code")));
                }
            }
        };
    }

    /**
     * Assigns titlebar, which initData calls setTitle on, so this has to have run before initData.
     */
    private void initTitleBar() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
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
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep updating this finished screen.
        if (timeCounter != null) {
            timeCounter.cancel();
        }
    }
}
