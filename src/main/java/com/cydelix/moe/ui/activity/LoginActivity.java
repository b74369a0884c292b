/*
 * Collects a phone number and password, posts them to the login endpoint, and closes itself once
 * the login succeeds. The login response listener stores the returned user JSON in UserManager and
 * then posts a RegisterEvent. This activity is itself subscribed to that event through EventBus,
 * so its register handler is what ends the screen, while other subscribers such as MainActivity
 * refresh from the same event. The subscription is opened in initView and closed in onDestroy.
 */
package com.cydelix.moe.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.share.RefineitShare;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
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
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private TextView tv_forget_pwd, tv_login;

    private EditText id_l_r_phone, id_l_r_pwd;

    @Override
    public int initResource() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        initTitleBar();

        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_forget_pwd.setOnClickListener(this);

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        id_l_r_phone = (EditText) findViewById(R.id.id_l_r_phone);
        id_l_r_pwd = (EditText) findViewById(R.id.id_l_r_pwd);

        // Must pair with the unregister in onDestroy; without it, this screen's own RegisterEvent
        // would not reach register, so a successful login would leave the screen open.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Ids other than the two handled here fall through with no effect.
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                UIHelper.showEditPwdActivity(this, EditPwdActivity.RETRIEVE_PWD);
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    private void login() {
        // When offline, nothing is sent and no wait dialog is shown.
        if (isNetworkConnected()) {
            // Both fields are trimmed, so input of only spaces counts as empty and is rejected
            // below; the phone is checked first, and focus moves to whichever field failed.
            String phone = id_l_r_phone.getText().toString().trim();
            String pwd = id_l_r_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toaster.toast(R.string.tip_please_input_phonenumber);
                id_l_r_phone.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                Toaster.toast(R.string.tip_please_input_password);
                id_l_r_pwd.requestFocus();
                return;
            }
            // The dialog opened here is closed in both callbacks of loginResponseListener, on
            // success or failure.
            showWaitDialog(R.string.tip_login);
            Map<String, String> params = new HashMap<>();
            params.put("login_id", phone);
            params.put("password",pwd);
            String requestUrl = DamaiApi.API_LOGIN;
            RequestManager.getInstance().startPostRequest(requestUrl, params, loginResponseListener());
        }
    }

    private ResponseDataListener loginResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object obj) throws JSONException {
                hideWaitDialog();
                JSONObject jsonObject = (JSONObject) obj;
                // User data is stored before the event is posted, so subscribers that read
                // UserManager, such as MainActivity's drawer refresh, already see the logged-in
                // user.
                UserManager.getInstance().setUserInfo(jsonObject);
                EventBus.getDefault().post(new BaseEvent.RegisterEvent());
            }

            @Override
            public void onFailed(String message) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(message);
            }
        };
    }

    /**
     * Runs on the main thread because it calls finish; it fires for every RegisterEvent, including
     * the one posted by this screen's own successful login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void register(BaseEvent.RegisterEvent event) {
        // A null userInfo skips storing but still closes the screen; a JSON error while storing is
        // only printed, and the screen still closes.
        if (event.userInfo != null) {
            try {
                UserManager.getInstance().setUserInfo((JSONObject) event.userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both share callbacks receive every result with the same arguments, after the superclass
        // has handled it.
        RefineitShare.getInstance().authorizeCallBack(requestCode, resultCode, data);
        RefineitShare.getInstance().onActivityResultData(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.login_title));
        // The back arrow closes the screen, and the text action at the right opens registration.
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(ResourceUtil.getColor(R.color.white));
        titlebar.addAction(new TitleBar.TextAction(ResourceUtil
                .getString(R.string.register)) {
            @Override
            public void performAction(View view) {
                UIHelper.showRegisterActivity(LoginActivity.this);
            }
        });
    }
}
