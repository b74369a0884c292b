/*
 * Checks password login from the drawer: an empty password, then a wrong one, then the right one.
 * The right password must store the server's token and show the username. A second test points the
 * API base URL at a local server that answers every request with an HTML page, and checks that the
 * login wait ends with a toast.
 */
package com.cydelix.moe.accounts;

import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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
        // With no password typed, the check fails before any reply is awaited, so the toast can be
        // asserted at once.
        assertEquals(login.getString(R.string.tip_please_input_password), lastToast());
        type(login, R.id.id_l_r_pwd, "wrong1");
        click(login, R.id.tv_login);
        // The wrong-password text comes from the server reply, so it is waited for and not
        // asserted at once.
        waitFor(new Condition() {
            public boolean holds() {
                return "Wrong phone number or password".equals(lastToast());
            }
        });
        assertFalse(login.isFinishing());
        type(login, R.id.id_l_r_pwd, "right1");
        click(login, R.id.tv_login);
        waitFinished(login);
        // The stored token must equal the one the server issued in addUser, and the drawer name
        // must equal the server's username.
        assertEquals(user.getString("token"), UserManager.getInstance().getToken());
        assertEquals(user.getString("username"), ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void loginAnsweredWithAPageThatIsNotJsonEndsTheWait() throws Exception {
        // A network that answers every address with its own sign-in page, as hotel and station
        // networks do.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] page = "<html><body>Sign in to use this network</body></html>".getBytes("UTF-8");
                // The exact byte length is declared before the body is written, and close ends the
                // exchange.
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            }
        });
        portal.start();
        try {
            MainScrollableActivity home = launch();
            click(home, R.id.tv_leftbar_login);
            LoginActivity login = next(home, LoginActivity.class);
            // Set after LoginActivity has opened and before the login click, so the login request
            // goes to the HTML-answering server.
            System.setProperty("moe.api.baseurl", "http://127.0.0.1:" + portal.getAddress().getPort());
            type(login, R.id.id_l_r_phone, newPhone());
            type(login, R.id.id_l_r_pwd, "secret1");
            click(login, R.id.tv_login);
            settle();
            // After a reply that isn't JSON, the loading dialog must be closed and the fixed
            // failure toast shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("接口请求失败", lastToast());
        } finally {
            // Runs even when an assertion fails: the local server stops and serverUp is called
            // before later tests run.
            portal.stop(0);
            serverUp();
        }
    }
}
