/*
 * Tests liking a post. Each new user's tap, from the home row or the detail screen, adds one like
 * on the server and shows a "+1" GoodView popup. A repeated tap by the same user leaves the count
 * unchanged and shows a toast instead.
 */
package com.cydelix.moe.posts;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.ixtanix.library.ui.GoodView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LikeTest extends PostsCase {

    /** A new "+1" GoodView was shown (Robolectric runs its 0.8 s fade-out at once); returns it. */
    private static PopupWindow waitPlusOne(final PopupWindow before) {
        waitFor(new Condition() {
            public boolean holds() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup instanceof GoodView && popup != before
                        && "+1".equals(((TextView) popup.getContentView()).getText().toString());
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void likeFromRowAndFromDetailCountsOncePerUser() throws Exception {
        String id = newPost("Like me");
        loginNewUser();
        MainScrollableActivity home = home();
        row(home.findViewById(R.id.rv_posts), 0).findViewById(R.id.iv_favour).performClick();
        PopupWindow first = waitPlusOne(null);
        assertEquals(1, server.likeCount(id));

        row(home.findViewById(R.id.rv_posts), 0).performClick();
        PostsDetailActivity detail = next(home, PostsDetailActivity.class);
        // Logging in a second new account makes the detail-screen like count as a different user,
        // so the count goes from 1 to 2.
        UserManager.getInstance().setUserInfo(new JSONObject(server.addUser(newPhone(), "pw1234")));
        click(detail, R.id.iv_top);
        waitPlusOne(first);
        assertEquals(2, server.likeCount(id));
        // The same user taps again, so no third like is counted and the toast is awaited instead.
        click(detail, R.id.iv_top);
        waitFor(new Condition() {
            public boolean holds() {
                return "You have liked this post".equals(lastToast());
            }
        });
        assertEquals(2, server.likeCount(id));
    }
}
