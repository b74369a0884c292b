/*
 * Shows the settings screen: account settings, a language choice, clearing the on-disk cache, an
 * about page, the version name and a log-out button. The language row opens a single-choice screen
 * with request code 1001. onActivityResult maps the chosen label to a language type. If the type
 * changed, it saves the type, restarts the main screen and ends the process so the new setting
 * takes effect. Clearing the cache runs on a worker thread, which reports back through the Handler
 * with code 1001 on success or 1002 on an exception. That Handler updates the size label and shows
 * a toast on the main thread.
 */
package com.cydelix.moe.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dialog.DialogHelper;
import com.ixtanix.library.utils.FileUtil;
import com.ixtanix.library.utils.LanguageUtil;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.SharedPreferUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.UIHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    private LinearLayout layout_account_setting, layout_language_settings, layout_clear_buffer, layout_about_us;
    private TextView tv_withdraw_account, tv_language, tv_version_code, tv_clear_buffer;
    /**
     * The Handler is created when the activity is built on the main thread, so handleMessage runs
     * there and may touch tv_clear_buffer. 1001 resets the size label to the empty-cache text,
     * which also makes later clearCache calls do nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1001:
                    tv_clear_buffer.setText(ResourceUtil.getString(R.string.empty_cache));
                    Toaster.toast(R.string.clear_cache_success);
                    break;
                case 1002:
                    Toaster.toast(R.string.clear_cache_failed);
                    break;
            }
        }
    };

    @Override
    public int initResource() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        initTitleBar();

        tv_withdraw_account = (TextView) findViewById(R.id.tv_withdraw_account);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_withdraw_account.setOnClickListener(this);

        layout_about_us = (LinearLayout) findViewById(R.id.layout_about_us);
        layout_about_us.setOnClickListener(this);

        layout_language_settings = (LinearLayout) findViewById(R.id.layout_language_settings);
        layout_language_settings.setOnClickListener(this);
        layout_account_setting = (LinearLayout) findViewById(R.id.layout_account_setting);
        layout_account_setting.setOnClickListener(this);

        layout_clear_buffer = (LinearLayout) findViewById(R.id.layout_clear_buffer);
        layout_clear_buffer.setOnClickListener(this);
        // The log-out button is greyed and disabled when no user is logged in, so its click case
        // only runs for a logged-in user.
        if (!UserManager.getInstance().isLogin()) {
            tv_withdraw_account.setBackgroundColor(ResourceUtil.getColor(R.color.gray_light));
            tv_withdraw_account.setEnabled(false);
        } else {
            tv_withdraw_account.setEnabled(true);
        }

        tv_version_code = (TextView) findViewById(R.id.tv_version_code);
        tv_clear_buffer = (TextView) findViewById(R.id.tv_clear_buffer);
    }

    @Override
    public void initData() {
        String version = getVersionName();
        // getVersionName returns an empty string when the package lookup fails, and then the
        // version row is hidden.
        if (!TextUtils.isEmpty(version)) {
            tv_version_code.setText(ResourceUtil.getString(R.string.version_code, version));
        } else {
            tv_version_code.setVisibility(View.GONE);
        }
        // Language type 0 is shown as Chinese. Any other value is shown as Japanese.
        tv_language.setText(LanguageUtil.getLanguageType() == 0 ? ResourceUtil.getString(R.string.language_zh) : ResourceUtil.getString(R.string.language_jp));
        if (TDevice.isExistSDCard()) {
            String cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meo";
            // The cache label shows the directory's size text, with the empty-cache string passed
            // in. clearCache compares the label against that same string to decide whether
            // anything is left to clear. Without an SD card, the label keeps its layout text.
            tv_clear_buffer.setText(FileUtil.getDirSizeInfo(cacheFilePath, ResourceUtil.getString(R.string.empty_cache)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account_setting:
                UIHelper.showAccountSettingActivity(this);
                break;
            case R.id.layout_language_settings:
                String language_text = tv_language.getText().toString();
                // The current label is passed as the preselected choice. Request code 1001 is the
                // one onActivityResult checks for the answer.
                UIHelper.showSingleSelectActivity(this, ResourceUtil.getString(R.string.language_settings), ResourceUtil.getStringArray(R.array.language_type),
                        language_text, 1001, 0);
                break;
            case R.id.layout_clear_buffer:
                clearCache();
                break;
            case R.id.layout_about_us:
                UIHelper.showBaseWebviewActivity(this, DamaiApi.API_ABOUT_US_CN, ResourceUtil.getString(R.string.about_us));
                break;
            case R.id.tv_withdraw_account:
                // After logout, a LogoutEvent is posted on the default EventBus so other screens
                // can react, and this screen closes.
                UserManager.getInstance().logout(false);
                EventBus.getDefault().post(new Event.LogoutEvent());
                tv_withdraw_account.setBackgroundColor(ResourceUtil.getColor(R.color.gray_light));
                finish();
                break;
            default:
                break;
        }
    }

    private void clearCache() {
        // The confirm dialog is offered only while the label differs from the empty-cache text.
        // Once it matches, a tap does nothing.
        if (!tv_clear_buffer.getText().equals(ResourceUtil.getString(R.string.empty_cache))) {
            DialogHelper.showDialog(this, ResourceUtil.getString(R.string.is_clear_cache), ResourceUtil.getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Emptying the directory runs off the main thread. The result goes back
                    // through handler, because the worker thread must not touch views.
                    new Thread() {
                        public void run() {
                            android.os.Message msg = new android.os.Message();
                            try {
                                if (TDevice.isExistSDCard()) {
                                    String cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meo";
                                    FileUtil.emptyDir(new File(cacheFilePath));
                                }
                                // Without an SD card, nothing is deleted but 1001 is still sent,
                                // so the label is reset and the success toast shows.
                                msg.what = 1001;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while emptying the directory becomes code 1002,
                                // which shows the failure toast and leaves the label as it is.
                                msg.what = 1002;
                            }
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection (any result other than RESULT_OK) changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    String language_text = data.getStringExtra("single_selected_text");
                    tv_language.setText(language_text);
                    //languageType:0表示中文，1表示日文
                    int languageType = language_text.equals(ResourceUtil.getString(R.string.language_zh)) ? 0 : 1;
                    int oldLanguageType = LanguageUtil.getLanguageType();
                    // Only a real change is saved and restarted. Choosing the language already in
                    // use just updates the label. commit() writes the preference synchronously, so
                    // the value is on disk before the process is ended below.
                    if (languageType != oldLanguageType) {
                        //保存新的语言设置并且重启，使设置生效
                        SharedPreferUtil.getSharedPreferences(this, Constants.SP_FILE_COMMON).edit()
                                .putInt(Constants.SP_FILE_COMMON_LANGUAGE, languageType).commit();
                        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP before the
                        // process is ended, so the app comes back through that screen and reads
                        // the saved language.
                        Intent intent = new Intent(this, MainScrollableActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Ending the whole process makes every screen be created again under the
                        // new language on the next start.
                        android.os.Process.killProcess(android.os.Process.myPid());//杀掉整个app进程
                        System.exit(0);
                    }
                    break;
            }
        }
    }

    /**
     * 获取版本名称
     *
     * @return 当前应用的版本名称
     */
    private String getVersionName() {
        // Stays empty when the package lookup fails, which initData treats as "hide the version
        // row".
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.setting));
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
