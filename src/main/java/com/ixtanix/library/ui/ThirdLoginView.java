/*
 * Shows third-party login buttons for QQ, WeChat and Weibo and runs the login flow when one is
 * tapped. init inflates the layout, then shows each of the three buttons and wires its click
 * listener. onClick creates the matching login manager, and login starts authorisation only when
 * the network is connected. On success, loginVerify builds a code-and-flag map by manager type and
 * posts it to the third-party login API, with a wait dialog shown until the response arrives. A
 * successful response goes out on the default EventBus as a RegisterEvent; errors, failures and
 * cancels go to Toaster.toast.
 */
package com.ixtanix.library.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.library.R;
import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.share.model.ILoginManager;
import com.ixtanix.library.utils.share.model.PlatformActionListener;
import com.ixtanix.library.utils.share.model.SocializationConstants;
import com.ixtanix.library.utils.share.qq.QQLoginManager;
import com.ixtanix.library.utils.share.wechat.WechatLoginManager;
import com.ixtanix.library.utils.share.weibo.WeiboLoginManager;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class ThirdLoginView extends RelativeLayout implements View.OnClickListener {

    /**
     * Identifiers matched in init to decide which buttons are shown and wired.
     */
    public static final String LOGIN_TYPE_WB = "wb";
    public static final String LOGIN_TYPE_WX = "wx";
    public static final String LOGIN_TYPE_QQ = "qq";

    /**
     * Each stays null if its type is missing from init's list; the visibility setters below check
     * for that.
     */
    private TextView  mIvLoginQQ;
    private TextView  mIvLoginWechat;
    private TextView  mIvLoginWeibo;

    /**
     * These are the "flag" values sent in the open-login request.
     */
    public static final int LOGIN_FLAG_WECHAT = 2;
    public static final int LOGIN_FLAG_QQ = 3;
    public static final int LOGIN_FLAG_WEIBO = 4;

    private Context mContext;

    /**
     * Created lazily by showWaitDialog and set to null by hideWaitDialog after a successful
     * dismiss, so each such cycle gets a new dialog.
     */
    private ProgressDialog mWaitDialog;

    public ThirdLoginView(Context context) {
        this(context, null);
    }

    public ThirdLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs once per instance.
     */
    public ThirdLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // The order only fixes the visit order; each type has its own check, so every listed type
        // shows its button and sets this view as its click listener.
        String[] loginList = {LOGIN_TYPE_WB, LOGIN_TYPE_WX, LOGIN_TYPE_QQ};
        if (loginList != null) {
            // Inflated before the lookups, which find the buttons in this layout.
            LayoutInflater.from(context).inflate(R.layout.view_third_login, this, true);
            for (int i = 0; i < loginList.length; i++) {
                String loginType = loginList[i];
                if (LOGIN_TYPE_WX.equals(loginType)) {
                    mIvLoginWechat = (TextView) findViewById(R.id.iv_login_weixin);
                    mIvLoginWechat.setVisibility(VISIBLE);
                    mIvLoginWechat.setOnClickListener(this);
                }
                if (LOGIN_TYPE_WB.equals(loginType)) {
                    mIvLoginWeibo = (TextView) findViewById(R.id.iv_login_weibo);
                    mIvLoginWeibo.setVisibility(VISIBLE);
                    mIvLoginWeibo.setOnClickListener(this);
                }
                if (LOGIN_TYPE_QQ.equals(loginType)) {
                    mIvLoginQQ = (TextView) findViewById(R.id.iv_login_qq);
                    mIvLoginQQ.setVisibility(VISIBLE);
                    mIvLoginQQ.setOnClickListener(this);
                }
            }
        }
    }

    private void setDrawable(Context context, ImageView imageView, int id) {
        if (imageView != null) {
            Drawable drawable = ResourceUtil.getDrawable(context.getResources().getDrawable(id),
                    ResourceUtil.getDrawableForPressed(context.getResources().getDrawable(id)));
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE); does nothing if the button
     * was never bound.
     */
    public void setQQImageView(int Visibility) {
        if (mIvLoginQQ != null) {
            mIvLoginQQ.setVisibility(Visibility);
        }
    }

    public void setWechatImageView(int Visibility) {
        if (mIvLoginWechat != null) {
            mIvLoginWechat.setVisibility(Visibility);
        }
    }

    public void setWeiboImageView(int Visibility) {
        if (mIvLoginWeibo != null) {
            mIvLoginWeibo.setVisibility(Visibility);
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id and creates a new manager on each tap; any other id is ignored.
        int i = v.getId();
        if (i == R.id.iv_login_qq) {
            login(new QQLoginManager(mContext));

        }else if (i == R.id.iv_login_weixin) {
            login(new WechatLoginManager(mContext));

        }else if (i == R.id.iv_login_weibo) {
            login(new WeiboLoginManager(mContext));

        }
    }

    private void login(final ILoginManager loginManager) {
        // Without a connection the tap does nothing: no toast, no dialog.
        if(NetUtil.isNetworkConnected(mContext)){

            if(loginManager == null){
                throw new NullPointerException("ILoginManager can not be null");
            }
            // Of the manager's callbacks, only onComplete goes on to the server request.
            loginManager.login(new PlatformActionListener() {
                @Override
                public void onComplete(HashMap<String, Object> userInfo) {
                    // The same manager instance is passed on, because loginVerify picks the fields
                    // by its concrete class.
                    loginVerify(loginManager,userInfo);
                }

                @Override
                public void onError(String message) {
                    Toaster.toast(message);
                }

                @Override
                public void onCancel() {
                   Toaster.toast("取消登录");
                }
            });
        }
    }

    /**
     * 授权成功
     * @param loginStyle
     * @param info
     */
    private void loginVerify(ILoginManager loginStyle,HashMap<String,Object> info) {
        Map<String, String> params = null;
        // QQ and Weibo join the user id and the access token with "|||": for example, openid "a1"
        // and token "t9" give code "a1|||t9". A missing value is joined as the text "null".
        if (loginStyle instanceof QQLoginManager) {// QQ登陆
            String openid = (String) info.get(SocializationConstants.PARAMS_OPENID);
            String accessToken = (String) info.get(SocializationConstants.PARAMS_ACCESS_TOKEN);
            String code = openid + "|||" + accessToken;
            params = thirdLoginParams(code,LOGIN_FLAG_QQ);

        } else if (loginStyle instanceof WeiboLoginManager) {// 微博登录
            String uid = (String) info.get(SocializationConstants.PARAMS_UID);
            String accessToken = (String) info.get(SocializationConstants.PARAMS_ACCESS_TOKEN);
            String code = uid + "|||" + accessToken;
            params = thirdLoginParams(code,LOGIN_FLAG_WEIBO);
        }  else if (loginStyle instanceof WechatLoginManager) {// 微信登录
            // WeChat sends only its authorisation code, with no token.
            String code = (String) info.get(SocializationConstants.PARAMS_CODE);
            params = thirdLoginParams(code,LOGIN_FLAG_WECHAT);
        }
        /*
        * 发送请求
        * */
        if(params != null){
            // Reached only when params were built, which means for one of the three manager types;
            // the dialog stays up until responseListener hides it.
            showWaitDialog("登陆中...");
            // The listener below closes the flow for both outcomes.
            RequestManager.getInstance().startPostRequest(DamaiApi.API_LOGIN_THIRD, params,
                    responseListener());
        }
    }

    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object response) throws JSONException {
                // The dialog is hidden before the event is posted, on success as on failure.
                hideWaitDialog();
                // Subscribers on the default EventBus get the raw response wrapped in a
                // RegisterEvent; this view does not parse it.
                EventBus.getDefault().post(new BaseEvent.RegisterEvent(response));
            }

            @Override
            public void onFailed(String message) {
                hideWaitDialog();
                Toaster.toast(message);
            }
        };
    }

    /**
     * 初始化login参数
     * @param code
     * @param flag
     * @return
     */
    private Map<String, String> thirdLoginParams(String code,int flag){
        // For QQ, code "a1|||t9" gives {"code": "a1|||t9", "flag": "3"}.
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("flag", String.valueOf(flag));
        return params;
    }

    /**
     * resid is a string resource id, resolved through the view's context.
     */
    public ProgressDialog showWaitDialog(int resid) {
        return showWaitDialog(mContext.getString(resid));
    }

    public ProgressDialog showWaitDialog(String message) {
        // An existing dialog is reused and only its message is updated; the message passed at
        // creation is set again below.
        if (mWaitDialog == null) {
            mWaitDialog = DialogHelper.getWaitDialog(mContext, message);
        }

        if (mWaitDialog != null) {
            mWaitDialog.setMessage(message);
            mWaitDialog.show();
        }

        return mWaitDialog;
    }

    /**
     * Exceptions from dismiss are caught and printed; mWaitDialog then keeps its reference, so the
     * next call tries again.
     */
    public void hideWaitDialog() {
        if (mWaitDialog != null) {
            try {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
