/*
 * Manages the signed-in user's account links to WeChat, QQ and Weibo, and opens the password and
 * phone-number screens. initView wires the rows and sets each platform status to -1; initData then
 * fetches the real statuses and fills the labels. A tap on a platform row either unbinds it after
 * a confirmation dialog or runs that platform's login through an ILoginManager, and loginVerify
 * posts the resulting credentials to bind it. Each success callback updates the status field and
 * label in place without asking the server again. A phone number bound on another screen arrives
 * through EventBus and updates the phone label.
 */
package com.cydelix.moe.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.model.ILoginManager;
import com.ixtanix.library.utils.share.model.PlatformActionListener;
import com.ixtanix.library.utils.share.model.SocializationConstants;
import com.ixtanix.library.utils.share.qq.QQLoginManager;
import com.ixtanix.library.utils.share.wechat.WechatLoginManager;
import com.ixtanix.library.utils.share.weibo.WeiboLoginManager;
import com.cydelix.moe.R;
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
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity {

    /**
     * Clickable rows; setOnClickListener(this) sends every tap to onClick, which picks the action
     * by view id.
     */
    private LinearLayout layout_change_pwd;
    private LinearLayout layout_phone;
    private LinearLayout layout_qq;
    private LinearLayout layout_sina;
    private LinearLayout layout_wechat;

    /** 微信登录标识 */
    public static final int LOGIN_FLAG_WECHAT = 2;
    /** QQ登录标识 */
    public static final int LOGIN_FLAG_QQ = 3;
    /** 新浪微博登录标识 */
    public static final int LOGIN_FLAG_WEIBO = 4;
    private TextView tv_qq;
    private TextView tv_sina;
    private TextView tv_wechat;
    private TextView tv_phone;
    /**
     * Binding state per platform: 1 means bound (tapping offers unbinding), 0 means not bound
     * (tapping starts the platform login), and -1 means the server has not answered yet. onClick
     * acts only on 1 or 0.
     */
    private int mQQStatus;
    private int mSinaStatus;
    private int mWechatStatus;

    @Override
    public int initResource() {
        return R.layout.activity_account_settting;
    }

    @Override
    public void initView() {
        initTitleBar();
        layout_change_pwd = (LinearLayout)findViewById(R.id.layout_change_pwd);
        layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
        layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
        layout_sina = (LinearLayout)findViewById(R.id.layout_sina);
        layout_wechat = (LinearLayout)findViewById(R.id.layout_wechat);
        layout_change_pwd.setOnClickListener(this);
        layout_qq.setOnClickListener(this);
        layout_phone.setOnClickListener(this);
        layout_sina.setOnClickListener(this);
        layout_wechat.setOnClickListener(this);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_qq = (TextView)findViewById(R.id.tv_qq);
        tv_sina = (TextView) findViewById(R.id.tv_sina);
        tv_wechat = (TextView)findViewById(R.id.tv_wechat);
        // Placeholder labels shown until initBinding's reply replaces the QQ and Weibo text.
        tv_phone.setText(ResourceUtil.getString(R.string.str_unbound));
        tv_qq.setText(ResourceUtil.getString(R.string.str_unbound));
        tv_sina.setText(ResourceUtil.getString(R.string.str_unbound));
        String phone=UserManager.getInstance().getPhone();
        // An empty stored phone shows the unbound label instead. bindPhone can update this label
        // later.
        tv_phone.setText(TextUtils.isEmpty(phone)?ResourceUtil.getString(R.string.str_unbound):phone);
        // Starting at -1 keeps the three platform rows inert until a status reply sets 0 or 1. If
        // initBinding exits early, they stay inert for the whole screen.
        mQQStatus = -1;
        mSinaStatus = -1;
        mWechatStatus  = -1;
        // Paired with unregister in onDestroy; bindPhone only receives BindPhoneEvent while this
        // registration is active.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {
        initBinding();
    }

    /**
     * Queries the server for all three bindings at once. It returns silently when offline or
     * logged out, with no toast and no status change. Failures only show the server message.
     */
    private void initBinding() {
        if (!NetUtil.isNetworkConnected(this)) {
            return;
        }
        if (!UserManager.getInstance().isLogin(false)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        RequestManager.getInstance().startPostRequest(DamaiApi.API_THIRD_BINDING_STATUS,
                params, new ResponseDataListener() {
                    @Override
                    public void onFailed(String msg) {
                        CommonUtils.onFailedRemind(msg);
                    }

                    @Override
                    public void onSuccess(Object o) throws JSONException {
                        if(o instanceof JSONObject){
                            JSONObject jsonObject = (JSONObject) o;
                            // Reply keys match the LOGIN_FLAG_* values: "2" is WeChat, "3" is QQ
                            // and "4" is Weibo, each holding an object with a "status" field.
                            JSONObject wechatJsonObject = (JSONObject) jsonObject.opt("2");
                            JSONObject qqJsonObject = (JSONObject) jsonObject.opt("3");
                            JSONObject sinaJsonObject = (JSONObject) jsonObject.opt("4");
                            // Only "status" affects state and labels. Example: a reply containing
                            // "3" with status 1 sets mQQStatus to 1 and tv_qq to the unbind text,
                            // so the next QQ tap opens the unbind dialog.
                            int wechat_flag = wechatJsonObject.optInt("flag");
                            int wechat_status = wechatJsonObject.optInt("status");
                            mWechatStatus = wechat_status;
                            int qq_flag = qqJsonObject.optInt("flag");
                            int qq_status = qqJsonObject.optInt("status");
                            mQQStatus = qq_status;
                            int sina_flag = sinaJsonObject.optInt("flag");
                            int sina_status = sinaJsonObject.optInt("status");
                            mSinaStatus = sina_status;
                            // Any status other than 1, including a missing field that optInt reads
                            // as 0, shows the unbound label.
                            if (qq_status == 1) {
                                tv_qq.setText(ResourceUtil.getString(R.string.un_bundling));
                            } else {
                                tv_qq.setText(ResourceUtil.getString(R.string.str_unbound));
                            }
                            if (sina_status == 1) {
                                tv_sina.setText(ResourceUtil.getString(R.string.un_bundling));
                            } else {
                                tv_sina.setText(ResourceUtil.getString(R.string.str_unbound));
                            }
                            if (wechat_status == 1) {
                                tv_wechat.setText(ResourceUtil.getString(R.string.un_bundling));
                            } else {
                                tv_wechat.setText(ResourceUtil.getString(R.string.str_unbound));
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Changing the password needs a stored phone number. Without one, the user is sent to
            // the bind-phone screen with argument 2.
            case R.id.layout_change_pwd://修改密码
                if (UserManager.getInstance().isLogin(true)) {
                    String phone=UserManager.getInstance().getPhone();
                    if (!TextUtils.isEmpty(phone)) {
                        UIHelper.showEditPwdActivity(this, EditPwdActivity.CHANGE_PWD);
                    }else{
                        UIHelper.showBindPhoneActivity(this,2);
                    }
                }
                break;
            case R.id.layout_phone://更改手机号
                if (UserManager.getInstance().isLogin(true)) {
                    String phone=UserManager.getInstance().getPhone();
                    // Same phone check as the password row: with a phone, the user must validate
                    // the password before changing the number; without one, the user goes to bind
                    // a phone.
                    if (!TextUtils.isEmpty(phone)) {
                        UIHelper.showValidatePwdActivity(this);
                    }else{
                        UIHelper.showBindPhoneActivity(this,2);
                    }
                }
                break;
            case R.id.layout_qq://QQ
                // Status 1 leads to unbinding and 0 to binding. While the status is still -1 (not
                // loaded, or the load failed), the tap is ignored even though the user is logged
                // in.
                if(UserManager.getInstance().isLogin(true)){
                    if(mQQStatus == 1){
                        unBundling(LOGIN_FLAG_QQ);
                    }else if(mQQStatus == 0){
                        bundling(LOGIN_FLAG_QQ);
                    }
                }
                break;
            case R.id.layout_sina://新浪微博
                if(UserManager.getInstance().isLogin(true)){
                    // Same status dispatch as QQ, using mSinaStatus and the Weibo flag.
                    if(mSinaStatus == 1){
                        unBundling(LOGIN_FLAG_WEIBO);
                    }else if(mSinaStatus == 0){
                        bundling(LOGIN_FLAG_WEIBO);
                    }
                }
                break;
            case R.id.layout_wechat://微信
                if(UserManager.getInstance().isLogin(true)){
                    // Same status dispatch as QQ, using mWechatStatus and the WeChat flag.
                    if(mWechatStatus == 1){
                        unBundling(LOGIN_FLAG_WECHAT);
                    }else if(mWechatStatus == 0){
                        bundling(LOGIN_FLAG_WECHAT);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to both RefineitShare hooks after the superclass, whatever
        // its request code.
        RefineitShare.getInstance().authorizeCallBack(requestCode, resultCode, data);
        RefineitShare.getInstance().onActivityResultData(requestCode, resultCode, data);
    }

    /**
     * 解绑
     * @param flag
     */
    private void unBundling(final int flag){
        // Nothing is sent until the user confirms. The request carries uid, token and the platform
        // flag, and the wait dialog is hidden in both callbacks.
        DialogHelper.showDialog(this, ResourceUtil.getString(R.string.un_bundling_remind_title),
                ResourceUtil.getString(R.string.un_bundling_remind),
                ResourceUtil.getString(R.string.dialog_sure), true, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Map<String, String> params = new HashMap<>();
                        params.put("uid", UserManager.getInstance().getUid());
                        params.put("token", UserManager.getInstance().getToken());
                        // The flag is sent as a decimal string; for example, LOGIN_FLAG_QQ becomes
                        // "3".
                        params.put("flag", String.valueOf(flag));
                        showWaitDialog(ResourceUtil.getString(R.string.un_binding));
                        RequestManager.getInstance().startPostRequest(DamaiApi.API_THIRD_UN_BUNDLING,
                                params, new ResponseDataListener() {
                                    @Override
                                    public void onFailed(String msg) {
                                        hideWaitDialog();
                                        CommonUtils.onFailedRemind(msg);
                                    }

                                    @Override
                                    public void onSuccess(Object o) throws JSONException {
                                        hideWaitDialog();
                                        // Success resets status to 0 and the label to unbound
                                        // locally, so the row offers binding again. The final else
                                        // covers WeChat, because onClick passes only the three
                                        // LOGIN_FLAG_* values.
                                        if(flag == LOGIN_FLAG_QQ){
                                            mQQStatus = 0;
                                            tv_qq.setText(ResourceUtil.getString(R.string.str_unbound));
                                        }else if(flag == LOGIN_FLAG_WEIBO){
                                            mSinaStatus = 0;
                                            tv_sina.setText(ResourceUtil.getString(R.string.str_unbound));
                                        }else{
                                            mWechatStatus = 0;
                                            tv_wechat.setText(ResourceUtil.getString(R.string.str_unbound));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * 绑定
     * @param flag
     */
    private void bundling(int flag){
        // Picks the login manager for the platform flag; a flag outside the three constants does
        // nothing.
        if(flag == LOGIN_FLAG_WECHAT){
            login(new WechatLoginManager(this));
        }else if(flag == LOGIN_FLAG_QQ){
            login(new QQLoginManager(this));
        }else if(flag == LOGIN_FLAG_WEIBO){
            login(new WeiboLoginManager(this));
        }
    }

    /**
     * Starts the platform's login flow. Offline, it returns without feedback. Completion passes
     * the returned user info to loginVerify. Errors and cancellation only show a toast and leave
     * the status unchanged.
     */
    private void login(final ILoginManager loginManager) {
        if (!NetUtil.isNetworkConnected(this)) {
            return;
        }
        // Explicit guard so a null manager fails here with a clear message instead of inside the
        // listener.
        if (loginManager == null) {
            throw new NullPointerException("ILoginManager can not be null");
        }
        loginManager.login(new PlatformActionListener() {
            @Override
            public void onComplete(HashMap<String, Object> userInfo) {
                loginVerify(loginManager, userInfo);
            }

            @Override
            public void onError(String message) {
                Toaster.toast(message);
            }

            @Override
            public void onCancel() {
                Toaster.toast(R.string.cancel_bind);
            }
        });
    }

    /**
     * Turns platform login info into the server's "code" value. QQ joins openid and access token
     * with "|||", Weibo joins uid and access token the same way, and WeChat sends its code as is.
     * Example: openid "A1" and token "T9" give "A1|||T9" with flag 3. Any other ILoginManager type
     * leaves params null, so no request is sent and no dialog is shown.
     */
    private void loginVerify(final ILoginManager loginStyle, HashMap<String, Object> info) {
        Map<String, String> params = null;
        if (loginStyle instanceof QQLoginManager) {
            String openid = (String)info.get(SocializationConstants.PARAMS_OPENID);
            String accessToken = (String)info.get(SocializationConstants.PARAMS_ACCESS_TOKEN);
            String code = openid + "|||" + accessToken;
            params = thirdLoginParams(code, LOGIN_FLAG_QQ);
        } else if (loginStyle instanceof WeiboLoginManager) {
            String uid = (String)info.get(SocializationConstants.PARAMS_UID);
            String accessToken = (String)info.get(SocializationConstants.PARAMS_ACCESS_TOKEN);
            String code = uid + "|||" + accessToken;
            params = thirdLoginParams(code, LOGIN_FLAG_WEIBO);
        } else if (loginStyle instanceof WechatLoginManager) {
            String code = (String)info.get(SocializationConstants.PARAMS_CODE);
            params = thirdLoginParams(code, LOGIN_FLAG_WECHAT);
        }
        // The wait dialog is shown only when a request actually starts, and each callback hides
        // it.
        if (params != null) {
            showWaitDialog(ResourceUtil.getString(R.string.binding));
            RequestManager.getInstance().startPostRequest(DamaiApi.API_THIRD_BINDING,
                    params, new ResponseDataListener() {
                        @Override
                        public void onFailed(String msg) {
                            hideWaitDialog();
                            CommonUtils.onFailedRemind(msg);
                        }

                        @Override
                        public void onSuccess(Object o) throws JSONException {
                            hideWaitDialog();
                            // Status and label are chosen by manager type. The final else is
                            // WeChat, because params is non-null only for the three known types.
                            if (loginStyle instanceof QQLoginManager){//QQ
                                mQQStatus = 1;
                                tv_qq.setText(ResourceUtil.getString(R.string.un_bundling));
                            }else if (loginStyle instanceof WeiboLoginManager){//微博
                                mSinaStatus = 1;
                                tv_sina.setText(ResourceUtil.getString(R.string.un_bundling));
                            }else{//微信
                                mWechatStatus = 1;
                                tv_wechat.setText(ResourceUtil.getString(R.string.un_bundling));
                            }
                        }
                    });
        }
    }
    
    /**
     * Shared body of the bind request: the current uid and token, the platform code and the flag
     * as a decimal string.
     */
    private Map<String, String> thirdLoginParams(String code, int loginFlag) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        params.put("code", code);
        params.put("flag", String.valueOf(loginFlag));
        return params;
    }

    /**
     * Delivered on the main thread, so the label can be set directly. An event with an empty phone
     * is ignored and the current label stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindPhone(Event.BindPhoneEvent event){
        if(!TextUtils.isEmpty(event.phone)){
            tv_phone.setText(event.phone);
        }
    }

    /**
     * 初始化顶部标题
     */
    private void initTitleBar(){
        // Title bar with the accent background and a back arrow that finishes this activity.
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.account_setting));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }
}
