/*
 * Checks the forgotten-password flow. It goes from the drawer to login and then to the password
 * screen, where the SMS code and a new password replace the old password on the server.
 */
package com.cydelix.moe.accounts;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.EditPwdActivity;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.ixtanix.library.net.StatusCode;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ForgotPasswordTest extends AccountsTestCase {

    /**
     * Calls the server directly, without the app, and returns the state field of the login reply.
     */
    private static int loginState(String phone, String password) throws Exception {
        return new JSONObject(server.call("user.login", "login_id", phone, "password", password)).getInt("state");
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        String phone = newPhone();
        server.addUser(phone, "old123");
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_login);
        LoginActivity login = next(home, LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        EditPwdActivity edit = next(login, EditPwdActivity.class);
        type(edit, R.id.et_phone, phone);
        click(edit, R.id.id_reg_get_identify_code);
        // waitCode blocks until the code toast appears, so it has to come after the request click.
        type(edit, R.id.et_verification_code, waitCode());
        type(edit, R.id.et_pwd, "new456");
        click(edit, R.id.tv_sure);
        waitFinished(edit);
        // The new password logs in with SUCCESS, and state 0 for the old one shows it no longer
        // works.
        assertEquals(StatusCode.SUCCESS, loginState(phone, "new456"));
        assertEquals(0, loginState(phone, "old123"));
    }
}
