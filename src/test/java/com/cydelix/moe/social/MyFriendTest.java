/*
 * Exercises the fans and follows tabs of MyFriendActivity. The server is seeded with eleven fans
 * and one followed user. The test then checks the tab counts, each row's tags across a refresh,
 * loading the second page of fans, following a fan back, removing a fan, and unfollowing.
 * tagsShown inspects only the rows currently attached to the RecyclerView, so it checks what is on
 * screen rather than the adapter data.
 */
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
import static org.junit.Assert.assertTrue;

public class MyFriendTest extends Social {

    @Test
    public void fansAndFollowsTabsLoadMoreFollowBackRemoveFanAndUnfollow() throws Exception {
        final JSONObject me = loginNewUser();
        String uid = me.getString("uid");
        JSONObject first = null, fan = null, tagged = null;
        // Fans are created oldest first: i=0 is the oldest and is kept as first, and i=10 is the
        // newest. With a first page of ten, first falls on page 2.
        for (int i = 0; i < 11; i++) {
            fan = new JSONObject(server.addUser(newPhone(), "pw1234"));
            as(fan, "userInfo.doConcern", "their_id", uid, "type", "0");
            // Keeps only the first fan created; fan itself ends up as the last one.
            first = first == null ? fan : first;
            // the second newest fan has tags, the others none
            if (i == 9) {
                as(fan, "userInfo.saveUserAllTag", "tags", "birds|0|tea");
                tagged = fan;
            }
        }
        JSONObject idol = new JSONObject(server.addUser(newPhone(), "pw1234"));
        // Exactly one follow, so the follows tab is expected to read 1.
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
        // each row shows its own fan's tags, also after a refresh (which hands rows' views to other fans)
        final String taggedName = tagged.getString("username");
        // The tagged fan's row is a direct child of the fans RecyclerView, so the list is reached
        // through the row's parent.
        final RecyclerView fans = (RecyclerView) row(root, taggedName).getParent();
        assertTrue("a row shows another fan's tags", tagsShown(fans, taggedName));
        // The list's parent is the pull-to-refresh container. A refresh rebinds rows, which is
        // where tags left over in a reused view would show.
        pullDown((View) fans.getParent(), new Condition() {
            public boolean holds() {
                return find(root, str(R.string.friend_my_fans, 11)) != null;
            }
        });
        settle();
        assertTrue("a row shows another fan's tags", tagsShown(fans, taggedName));

        // the oldest fan is on the second page: scroll the fans list to its end
        waitFor(new Condition() {
            public boolean holds() {
                // The scroll is repeated inside the condition because the second page may not
                // arrive after a single scroll.
                scrollToEnd(fans);
                return row(root, firstName) != null;
            }
        });
        // The adapter holds the 11 fans plus one more item that is not counted as a fan.
        assertEquals(11, fans.getAdapter().getItemCount() - 1);

        // follow back (type 0)
        final TextView button = (TextView) row(root, firstName).findViewById(R.id.tv_follow);
        assertEquals(str(R.string.friend_following), button.getText().toString());
        button.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                // The row is looked up again each time because a rebind can move a fan to another
                // view.
                return str(R.string.friend_followed).equals(((TextView) row(root, firstName).findViewById(R.id.tv_follow)).getText().toString());
            }
        });
        assertEquals(1, as(me, "user.theirInfo", "their_id", first.getString("uid")).getInt("is_concern"));

        // remove that fan (type 2) through the dialog
        row(root, firstName).findViewById(R.id.tv_follow).performClick();
        // Lets the dialog appear before it is read back as the latest dialog.
        idle();
        // Choosing the dialog's option removes this fan.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_follow_options).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return row(root, firstName) == null && find(root, str(R.string.friend_my_fans, 10)) != null;
            }
        });
        // Checked from the removed fan's side: it no longer follows me.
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

    /** Each row of the list shows "birds tea" for the tagged user and no tags for the others. */
    private static boolean tagsShown(RecyclerView rv, String taggedName) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            String name = ((TextView) rv.getChildAt(i).findViewById(R.id.tv_friend_title)).getText().toString();
            String tags = ((TextView) rv.getChildAt(i).findViewById(R.id.tv_friend_tag)).getText().toString();
            // For each attached row the expected tags are "birds tea" only when the row's name is
            // the tagged fan's, and empty otherwise; a single mismatch returns false.
            if (!tags.equals(name.equals(taggedName) ? "birds tea" : "")) {
                return false;
            }
        }
        return true;
    }
}
