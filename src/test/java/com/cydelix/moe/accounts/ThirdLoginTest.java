/*
 * Logs in with each of the three login buttons in turn. After each one the drawer must show the
 * username the server holds for the stored uid and token, and the three uids must all differ.
 */
package com.cydelix.moe.accounts;

import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class ThirdLoginTest extends AccountsTestCase {

    @Test
    public void loginWithQQWechatAndWeibo() throws Exception {
        MainScrollableActivity home = launch();
        Set<String> uids = new HashSet<>();
        for (int button : new int[]{R.id.iv_login_qq, R.id.iv_login_weixin, R.id.iv_login_weibo}) {
            click(home, R.id.tv_leftbar_login);
            LoginActivity login = next(home, LoginActivity.class);
            click(login, button);
            // Only the WeChat button is expected to start WXEntryActivity from login.
            if (button == R.id.iv_login_weixin) {
                next(login, WXEntryActivity.class);
            }
            waitFinished(login);
            String uid = UserManager.getInstance().getUid();
            // The server is asked for the stored uid with the stored token, so a mismatched pair
            // fails here.
            JSONObject held = new JSONObject(server.call("user.userInfo", "uid", uid, "token", UserManager.getInstance().getToken()));
            assertEquals(held.getJSONObject("data").getString("username"), ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
            uids.add(uid);
        }
        // Three distinct uids: each button logged in a different user.
        assertEquals(3, uids.size());
    }
}
