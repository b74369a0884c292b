package com.cydelix.moe.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyFriendActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class MyFriendTest extends Social {

    @Test
    public void fansAndFollowsTabsLoadMoreFollowBackRemoveFanAndUnfollow() throws Exception {
        final JSONObject me = loginNewUser();
        String uid = me.getString("uid");
        JSONObject first = null, fan = null;
        for (int i = 0; i < 11; i++) {
            fan = new JSONObject(server.addUser(newPhone(), "pw1234"));
            as(fan, "userInfo.doConcern", "their_id", uid, "type", "0");
            first = first == null ? fan : first;
        }
        JSONObject idol = new JSONObject(server.addUser(newPhone(), "pw1234"));
        as(me, "userInfo.doConcern", "their_id", idol.getString("uid"), "type", "0");
        final String firstName = first.getString("username"), idolName = idol.getString("username");

        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_friend);
        final MyFriendActivity friends = next(home, MyFriendActivity.class);
        final View root = friends.getWindow().getDecorView();
        waitFor(new Condition() {
            public boolean holds() {
                return find(root, str(R.string.friend_my_fans, 11)) != null && find(root, str(R.string.friend_my_follows, 1)) != null
                        && find(root, idolName) != null;
            }
        });
        // the oldest fan is on the second page: scroll the fans list to its end
        final RecyclerView fans = (RecyclerView) row(root, fan.getString("username")).getParent();
        waitFor(new Condition() {
            public boolean holds() {
                scrollToEnd(fans);
                return row(root, firstName) != null;
            }
        });
        assertEquals(11, fans.getAdapter().getItemCount() - 1);

        // follow back (type 0)
        final TextView button = (TextView) row(root, firstName).findViewById(R.id.tv_follow);
        assertEquals(str(R.string.friend_following), button.getText().toString());
        button.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return str(R.string.friend_followed).equals(((TextView) row(root, firstName).findViewById(R.id.tv_follow)).getText().toString());
            }
        });
        assertEquals(1, as(me, "user.theirInfo", "their_id", first.getString("uid")).getInt("is_concern"));

        // remove that fan (type 2) through the dialog
        row(root, firstName).findViewById(R.id.tv_follow).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_follow_options).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return row(root, firstName) == null && find(root, str(R.string.friend_my_fans, 10)) != null;
            }
        });
        assertEquals(0, as(first, "user.theirInfo", "their_id", uid).getInt("is_concern"));

        // unfollow (type 1) on the follows tab
        row(root, idolName).findViewById(R.id.tv_follow).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_follow_options).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return row(root, idolName) == null && find(root, str(R.string.friend_my_follows, 1)) != null;
            }
        });
        assertEquals(0, as(me, "user.theirInfo", "their_id", idol.getString("uid")).getInt("is_concern"));
        assertEquals(str(R.string.success_cancel_follow), lastToast());
    }
}
