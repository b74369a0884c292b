package com.cydelix.moe.accounts;

import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest extends AccountsTestCase {

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        JSONObject user = new JSONObject(server.addUser(phone, "right1"));
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_login);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.id_l_r_phone, phone);
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.tip_please_input_password), lastToast());
        type(login, R.id.id_l_r_pwd, "wrong1");
        click(login, R.id.tv_login);
        waitFor(new Condition() {
            public boolean holds() {
                return "Wrong phone number or password".equals(lastToast());
            }
        });
        assertFalse(login.isFinishing());
        type(login, R.id.id_l_r_pwd, "right1");
        click(login, R.id.tv_login);
        waitFinished(login);
        assertEquals(user.getString("token"), UserManager.getInstance().getToken());
        assertEquals(user.getString("username"), ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
    }
}
