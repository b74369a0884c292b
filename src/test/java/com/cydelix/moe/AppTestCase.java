package com.cydelix.moe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.common.activity.SplashActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.server.StubServer;
import com.cydelix.moe.ui.activity.MainScrollableActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubServer server;
    private static final AtomicInteger PHONES = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("moe.api.baseurl", server.baseUrl());
        // UserManager keeps the first test's preferences; each test has an application of its own.
        Field prefs = UserManager.class.getDeclaredField("mUserInfo");
        prefs.setAccessible(true);
        prefs.set(UserManager.getInstance(), null);
        UserManager.getInstance().getUserInfo().edit().clear().commit();
    }

    @After
    public void resetEventBus() throws Exception {
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Points the app at a port where nothing listens, so its requests fail; the next test's start points it back. */
    protected static void serverDown() throws Exception {
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("moe.api.baseurl", "http://127.0.0.1:" + socket.getLocalPort());
    }

    protected static void serverUp() {
        System.setProperty("moe.api.baseurl", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                if (condition.holds()) {
                    return;
                }
                ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs the main looper's due tasks; bounded, as animations re-post themselves until the clock moves. */
    public static void idle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !main.isIdle(); i++) {
            main.runOneTask();
        }
    }

    /** Waits until no request is in flight and every answer has been handled. */
    public static void settle() {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                Field f = OkHttpUtils.class.getDeclaredField("client");
                f.setAccessible(true);
                return ((OkHttpClient) f.get(OkHttpUtils.getInstance())).dispatcher().runningCallsCount() == 0
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The launcher's way in: SplashActivity, then after its delay the home screen it starts. */
    protected MainScrollableActivity launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        return next(splash.get(), MainScrollableActivity.class);
    }

    /** Builds the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String newPhone() {
        return String.valueOf(13900000000L + PHONES.incrementAndGet());
    }

    /** A user made through the server's API, stored in the app as a login would. */
    protected static JSONObject loginNewUser() throws Exception {
        JSONObject user = new JSONObject(server.addUser(newPhone(), "secret1"));
        UserManager.getInstance().setUserInfo(user);
        return user;
    }

    /** Calls the server as the given user; returns the answer's data. */
    protected static JSONObject as(JSONObject user, String method, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        all[0] = "uid";
        all[1] = user.getString("uid");
        all[2] = "token";
        all[3] = user.getString("token");
        System.arraycopy(params, 0, all, 4, params.length);
        return new JSONObject(server.call(method, all)).optJSONObject("data");
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the last toast (the app's Toaster shows a custom view). */
    protected static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
