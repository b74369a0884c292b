/*
 * Tests the account-security screen reached from the drawer's settings entry: binding and
 * unbinding the qq and wechat rows, changing the password, refusing a short password, and changing
 * or binding a phone number. Each test logs in, opens the screen with openAccount, acts on its
 * views and waits for labels to change. It then checks the outcome against the server's
 * user.userOpen, user.userInfo or user.login answers. The phone tests share enterPhoneAndCode,
 * which reads the verification code from the latest toast.
 */
package com.cydelix.moe.profile;

import android.app.AlertDialog;
import android.widget.EditText;

import com.cydelix.moe.R;
import com.cydelix.moe.common.activity.BindPhoneActivity;
import com.cydelix.moe.common.activity.ValidatePwdActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.AccountSettingActivity;
import com.cydelix.moe.ui.activity.EditPwdActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.SettingActivity;
import com.cydelix.moe.wxapi.WXEntryActivity;
import com.ixtanix.library.net.StatusCode;
import com.ixtanix.library.ui.CustomClearEdittext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountSecurityTest extends ProfileCase {

    /** Drawer, settings, account security; waits for user.userOpen. */
    private AccountSettingActivity openAccount() {
        // Each step takes the started activity with next, so the clicks must follow the app's
        // navigation order.
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_setting);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.layout_account_setting);
        AccountSettingActivity account = next(settings, AccountSettingActivity.class);
        // Every test here starts without a wechat binding, so this label is expected in all of
        // them once the screen has loaded.
        waitFor(shows(account, R.id.tv_wechat, "未绑定"));
        return account;
    }

    /**
     * Reads open[flag].status from a user.userOpen answer; the flags are string keys, e.g. "3" for
     * the entry the qq row toggles.
     */
    private static int status(JSONObject open, String flag) throws Exception {
        return open.getJSONObject(flag).getInt("status");
    }

    @Test
    public void bindAndUnbindPlatforms() throws Exception {
        login();
        AccountSettingActivity account = openAccount();
        // The qq binding completes on this screen, while wechat goes through WXEntryActivity,
        // which next must find started.
        click(account, R.id.layout_qq);
        waitFor(shows(account, R.id.tv_qq, "解绑"));
        click(account, R.id.layout_wechat);
        next(account, WXEntryActivity.class);
        waitFor(shows(account, R.id.tv_wechat, "解绑"));
        // Both bindings reached the server: status 1 under keys "3" and "2".
        assertEquals(1, status(api("user.userOpen"), "3"));
        assertEquals(1, status(api("user.userOpen"), "2"));

        click(account, R.id.layout_qq);
        // Tapping a bound row asks for confirmation, and only the positive button unbinds, setting
        // status "3" back to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(shows(account, R.id.tv_qq, "未绑定"));
        assertEquals(0, status(api("user.userOpen"), "3"));
    }

    @Test
    public void changePassword() throws Exception {
        login();
        AccountSettingActivity account = openAccount();
        click(account, R.id.layout_change_pwd);
        EditPwdActivity edit = next(account, EditPwdActivity.class);
        // The current password secret1 goes into the et_phone field and the new one into et_pwd.
        type(edit, R.id.et_phone, "secret1");
        type(edit, R.id.et_pwd, "newpass1");
        click(edit, R.id.tv_sure);
        waitFor(finished(edit));
        assertEquals("修改成功", lastToast());
        // Logging in again through the server with the new password proves the change was stored,
        // not only toasted.
        JSONObject answer = new JSONObject(server.call("user.login", "login_id", user.getString("phone"), "password", "newpass1"));
        assertEquals(StatusCode.SUCCESS, answer.getInt("state"));
    }

    @Test
    public void shortPasswordIsRefused() throws Exception {
        login();
        AccountSettingActivity account = openAccount();
        click(account, R.id.layout_phone);
        ValidatePwdActivity validate = next(account, ValidatePwdActivity.class);
        ((CustomClearEdittext) validate.findViewById(R.id.cib_register_pwd)).setText("12345");
        // Five characters fall below the six-to-sixteen range named in the error, so confirming
        // stays on this screen.
        click(validate, R.id.btn_register_confirm);
        // The error sits on the inner edtInput of the custom field, not on the custom view itself.
        EditText field = ((CustomClearEdittext) validate.findViewById(R.id.cib_register_pwd)).edtInput;
        assertEquals("密码为6-16位", field.getError().toString());
        assertNull(shadowOf(validate).getNextStartedActivity());
    }

    /** Asks for an SMS code on the bind-phone screen and types the one the server sends. */
    private static void enterPhoneAndCode(BindPhoneActivity bind, String phone) {
        type(bind, R.id.id_l_r_phone, phone);
        click(bind, R.id.id_reg_get_identify_code);
        // The server's code arrives as a six-digit toast, and matching that pattern skips earlier
        // toasts with other text.
        waitFor(new Condition() {
            public boolean holds() {
                return lastToast() != null && lastToast().matches("\\d{6}");
            }
        });
        type(bind, R.id.id_l_r_verification_code, lastToast());
        click(bind, R.id.tv_sure);
        // Returns only after the bind screen finishes.
        waitFor(finished(bind));
    }

    @Test
    public void changePhone() throws Exception {
        login();
        AccountSettingActivity account = openAccount();
        // Before the change, the row shows the phone the user logged in with.
        assertEquals(user.getString("phone"), text(account, R.id.tv_phone));
        click(account, R.id.layout_phone);
        final ValidatePwdActivity validate = next(account, ValidatePwdActivity.class);
        ((CustomClearEdittext) validate.findViewById(R.id.cib_register_pwd)).setText("secret1");
        click(validate, R.id.btn_register_confirm);
        // peek rather than get, so next can still take the started BindPhoneActivity afterwards.
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(validate).peekNextStartedActivity() != null;
            }
        });
        String phone = newPhone();
        enterPhoneAndCode(next(validate, BindPhoneActivity.class), phone);
        assertEquals(phone, text(account, R.id.tv_phone));
        // Binding the new phone also ends the password screen that led to it.
        assertTrue(validate.isFinishing());
        assertEquals(phone, api("user.userInfo").getString("phone"));
    }

    @Test
    public void bindPhone() throws Exception {
        // A user made through user.openLogin with flag "3" has no phone, so after setUserInfo the
        // phone row shows its unbound label.
        user = new JSONObject(server.call("user.openLogin", "code", "qq-open-" + newPhone(), "flag", "3")).getJSONObject("data");
        UserManager.getInstance().setUserInfo(user);
        AccountSettingActivity account = openAccount();
        assertEquals("未绑定", text(account, R.id.tv_phone));
        click(account, R.id.layout_phone);
        BindPhoneActivity bind = next(account, BindPhoneActivity.class);
        // For a user without a phone, the bind screen also asks for a password, which must then
        // log in together with the new phone.
        type(bind, R.id.id_l_r_pwd, "bindpw1");
        String phone = newPhone();
        enterPhoneAndCode(bind, phone);
        assertEquals(phone, text(account, R.id.tv_phone));
        JSONObject answer = new JSONObject(server.call("user.login", "login_id", phone, "password", "bindpw1"));
        assertEquals(StatusCode.SUCCESS, answer.getInt("state"));
    }
}
