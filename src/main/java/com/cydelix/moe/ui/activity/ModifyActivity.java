/*
 * Lets the user change their nickname. The current name arrives as an intent extra and is
 * preloaded into the clearable input, which is capped at 20 characters as the user types. The save
 * action in the title bar rejects an unchanged name, then needs a network, a non-empty name and a
 * login before it posts the new name with the user's uid and token. On success it broadcasts the
 * field text over EventBus and closes; on failure it shows the error and stays open.
 */
package com.cydelix.moe.ui.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.CustomClearEdittext;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ResourceUtil;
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

/**
 * Description: 修改名称页面
 */
public class ModifyActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the current nickname; initData reads it.
     */
    public static final String MODIFY_NAME = "modify_name";
    private TitleBar titlebar;
    private CustomClearEdittext et_clear_modify;
    /**
     * Read from the input each time save is pressed, before prepareForModifyNickName checks it.
     */
    private String mNickName;
    private String mOldNickName;

    @Override
    public int initResource() {
        return R.layout.activity_modify;
    }

    @Override
    public void initView() {
        initTitleBar();
        et_clear_modify = (CustomClearEdittext) findViewById(R.id.et_clear_modify);
        et_clear_modify.setInputHint(ResourceUtil.getString(R.string.tip_please_input_nickname));
    }

    @Override
    public void initData() {
        // A missing extra leaves this null and the field empty; the unchanged check on save is
        // then never true.
        mOldNickName = getIntent().getStringExtra(MODIFY_NAME);
        if (!TextUtils.isEmpty(mOldNickName) && mOldNickName.length() > 0) {
            et_clear_modify.setText(mOldNickName);
            final int length = mOldNickName.length();
            // Posted to the view's queue so the caret is moved only after the text set above has
            // been applied, leaving it after the last character.
            et_clear_modify.post(new Runnable() {
                @Override
                public void run() {
                    et_clear_modify.setSelection(length);
                }
            });

        }
        et_clear_modify.setInputType(InputType.TYPE_CLASS_TEXT);
        // The watcher is attached after the preloaded text, so a stored name longer than 20
        // characters is only cut once the user edits it.
        et_clear_modify.edtInput.addTextChangedListener(new TextWatcher() {

            private int limitSize = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // limitSize never exceeds 20, so any text over 20 is cut to its first 20
                // characters with a toast; e.g. pasting up to 25 deletes positions 20 to 24, that
                // deletion re-enters here with length 20 and limitSize becomes 20.
                if (s.toString().length() > 20) {
                    if (s.toString().length() > limitSize) {
                        Toaster.toast(ResourceUtil.getString(R.string.tip_input_empty_limit));
                        s.delete(20, s.length());
                    }
                } else {
                    limitSize = s.length();
                }
            }
        });
    }

    /**
     * 发表前的检查
     */
    private boolean prepareForModifyNickName() {
        // Returns true when a check fails, so callers go on only on false; the network check comes
        // first, so offline the user sees only the connection toast.
        boolean errorInfo = false;
        if (!NetUtil.isNetworkConnected(this)) {
            Toaster.toast(R.string.tip_no_internet);
            errorInfo = true;
        } else if (TextUtils.isEmpty(mNickName)) {
            Toaster.toast(ResourceUtil.getString(R.string.tip_input_empty_remind));
            et_clear_modify.requestFocus();
            errorInfo = true;
        }
        return errorInfo;
    }

    private void modifyConfirm(String url, Map<String, String> params) {
        showWaitDialog(R.string.editing);
        RequestManager.getInstance().startPostRequest(url, params, new ResponseDataListener() {
            @Override
            public void onFailed(String error) {
                hideWaitDialog();
                // The screen stays open with the typed text, so the user can try again.
                CommonUtils.onFailedRemind(error);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                // Subscribers get the field text with surrounding whitespace trimmed.
                EventBus.getDefault().post(new Event.ModifyEvent(et_clear_modify.getText().trim()));
                finish();
            }
        });
    }

    private void initTitleBar() {
        // title
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.info_nickname));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.addAction(new TitleBar.TextAction(ResourceUtil.getString(R.string.str_save)) {
            @Override
            public void performAction(View view) {
                // Empty input passes none of the branches below, so pressing save does nothing.
                mNickName = et_clear_modify.getText();
                if (!TextUtils.isEmpty(mNickName)) {
                    // The comparison is exact, so a name differing only in case or spacing counts
                    // as a change.
                    if (mNickName.equals(mOldNickName)) {
                        Toaster.toast(ResourceUtil.getString(R.string.nickname_unmodified));
                    } else if ((!prepareForModifyNickName() && UserManager.getInstance().isLogin(true))) {

                        // Reached only when prepareForModifyNickName returns false and the login
                        // check passes; with &&, the login check is skipped once a precheck has
                        // failed.
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "username");
                        params.put("username", mNickName);
                        params.put("uid", UserManager.getInstance().getUid());
                        params.put("token", UserManager.getInstance().getToken());

                        String url = DamaiApi.API_MODIFY_USER_INFO;
                        modifyConfirm(url, params);
                    }
                }
            }
        });
    }

}
