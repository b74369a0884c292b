/*
 * Checks registration. The first test registers from the drawer with an SMS code, is refused once
 * for a mismatched password confirmation, then succeeds. It expects the user stored in the app,
 * the name shown on home, and PerfectInfoActivity opened. The second test reaches registration
 * through login's title action and expects an empty phone to be refused.
 */
package com.cydelix.moe.accounts;

import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PerfectInfoActivity;
import com.cydelix.moe.ui.activity.RegisterActivity;
import com.ixtanix.library.net.StatusCode;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AccountsTestCase {

    @Test
    public void registerFromDrawerStoresUserAndOpensPerfectInfo() throws Exception {
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_register);
        RegisterActivity reg = next(home, RegisterActivity.class);
        String phone = newPhone();
        type(reg, R.id.id_l_r_phone, phone);
        click(reg, R.id.id_reg_get_identify_code);
        // waitCode blocks until the code toast appears after the request click.
        type(reg, R.id.id_l_r_verification_code, waitCode());
        type(reg, R.id.id_l_r_pwd, "pass123");
        type(reg, R.id.id_l_r_verify_pwd, "pass124");
        click(reg, R.id.tv_register);
        // The confirmation differs by one character, so the app refuses with the same-password
        // toast.
        assertEquals(reg.getString(R.string.tip_please_input_same_password), lastToast());
        type(reg, R.id.id_l_r_verify_pwd, "pass123");
        click(reg, R.id.tv_register);
        waitFinished(reg);
        // A direct server login with the new password shows the account exists, and its uid must
        // equal the one the app stored.
        JSONObject login = new JSONObject(server.call("user.login", "login_id", phone, "password", "pass123"));
        assertEquals(StatusCode.SUCCESS, login.getInt("state"));
        assertEquals(login.getJSONObject("data").getString("uid"), UserManager.getInstance().getUid());
        TextView name = (TextView) home.findViewById(R.id.tv_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(login.getJSONObject("data").getString("username"), name.getText().toString());
        // Registration goes on to PerfectInfoActivity, and tv_not_edit skips it by finishing the
        // screen.
        PerfectInfoActivity info = next(reg, PerfectInfoActivity.class);
        click(info, R.id.tv_not_edit);
        assertTrue(info.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefused() throws Exception {
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_login);
        LoginActivity login = next(home, LoginActivity.class);
        clickTitleAction(login, R.string.register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Every field except the phone is filled, so the phone check is the one that refuses.
        type(reg, R.id.id_l_r_verification_code, "123456");
        type(reg, R.id.id_l_r_pwd, "pass123");
        type(reg, R.id.id_l_r_verify_pwd, "pass123");
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.tip_please_input_phonenumber), lastToast());
        // After the refusal the screen stays open and no user is logged in.
        assertTrue(!reg.isFinishing() && !UserManager.getInstance().isLogin());
    }
}
