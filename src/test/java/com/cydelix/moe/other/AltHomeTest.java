/*
 * ui.MainActivity is built directly with Robolectric after a login. The first test waits for the
 * first tab to fill with at least nine rows, checks the drawer's user name, opens the drawer and
 * signs in once: server points rise by exactly 5, a second sign-in the same day is refused with a
 * toast, and the topic item starts TopicActivity. The second test signs in, logs out from settings
 * so the label returns to "每日签到", logs in a new user from the drawer, and checks that this user's
 * sign-in adds 5 points and that the label shows their server total.
 */
package com.cydelix.moe.other;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainActivity;
import com.cydelix.moe.ui.activity.SettingActivity;
import com.cydelix.moe.ui.activity.TopicActivity;
import com.cydelix.moe.ui.widget.SignDialog;
import com.ixtanix.library.ui.PagerSlidingTabStrip;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ui.MainActivity: five fixed tabs of CommonFragment rows, the drawer and the daily sign-in. */
public class AltHomeTest extends AppTestCase {

    @Test
    public void tabsRowsDrawerAndDailySignIn() throws Exception {
        JSONObject user = loginNewUser();
        final String uid = user.getString("uid");
        // Points read from the server before signing in, so the later checks are relative.
        int before = server.points(uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        LinearLayout tabs = ((PagerSlidingTabStrip) home.findViewById(R.id.tabs)).getTabsContainer();
        assertEquals("灌水", ((TextView) ((LinearLayout) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
        // The rows sit inside the dmrv_posts wrapper; the inner RecyclerView is found by its own
        // id inside it.
        final RecyclerView rows = (RecyclerView) home.findViewById(R.id.dmrv_posts).findViewById(R.id.customrecyclerview_recyclerview);
        final TextView signIn = (TextView) home.findViewById(R.id.tv_leftbar_sign_in);
        waitFor(new Condition() {
            public boolean holds() {
                // Waits for at least 9 rows, the first one laid out, and the sign-in label showing
                // "每日签到", so rows and sign-in state are both in place before any check.
                return rows.getAdapter().getItemCount() >= 9 && rows.findViewHolderForLayoutPosition(0) != null && "每日签到".equals(signIn.getText().toString());
            }
        });
        TextView title = (TextView) rows.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.tv_posts_title);
        assertEquals("男神都在二次元", title.getText().toString());
        // The drawer shows the logged-in user's name.
        assertEquals(user.getString("username"), ((TextView) home.findViewById(R.id.tv_name)).getText().toString());

        // The drawer is opened before its items are clicked.
        assertTrue(Drawers.opensFromNavButton(home));
        click(home, R.id.tv_leftbar_sign_in);
        waitFor(new Condition() {
            public boolean holds() {
                // The SignDialog appearing ends the wait; points are checked after it.
                return ShadowDialog.getLatestDialog() instanceof SignDialog;
            }
        });
        assertEquals(before + 5, server.points(uid));
        assertEquals("已签到 萌点" + server.points(uid), signIn.getText().toString());
        // A second click the same day gets a toast and leaves the points unchanged.
        click(home, R.id.tv_leftbar_sign_in);
        assertEquals("今天已经签到过了", lastToast());
        assertEquals(before + 5, server.points(uid));

        click(home, R.id.tv_leftbar_my_topic);
        // Only the started intent is checked; TopicActivity is not built.
        assertEquals(TopicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUserSignsInAfterALogout() throws Exception {
        loginNewUser();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TextView signIn = (TextView) home.findViewById(R.id.tv_leftbar_sign_in);
        // Lets the first user's loading, then sign-in, finish before logging out.
        settle();
        click(home, R.id.tv_leftbar_sign_in);
        settle();
        click(home, R.id.tv_leftbar_setting);
        // Logging out in settings must reset the sign-in label on the home screen that stays open.
        click(next(home, SettingActivity.class), R.id.tv_withdraw_account);
        assertEquals("每日签到", signIn.getText().toString());

        String phone = newPhone();
        final String uid = new JSONObject(server.addUser(phone, "secret2")).getString("uid");
        final int before = server.points(uid);
        // The new user logs in from the drawer of the same home screen.
        click(home, R.id.tv_leftbar_login);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.id_l_r_phone, phone);
        type(login, R.id.id_l_r_pwd, "secret2");
        click(login, R.id.tv_login);
        settle();
        click(home, R.id.tv_leftbar_sign_in);
        waitFor(new Condition() {
            public boolean holds() {
                return server.points(uid) == before + 5;
            }
        });
        settle();
        // The label shows the new user's total from the server, not the first user's.
        assertEquals("已签到 萌点" + server.points(uid), signIn.getText().toString());
    }
}
