/*
 * Checks another user's home page, opened from the avatar on their post in the home feed. It
 * covers the profile line, the tags, the topic list, the follow toggle and the direct-message
 * button, then the reduced page shown for one's own post. The author's profile, tags and post are
 * set on the server before the app starts. Every follow change is checked both in the button label
 * and in the server's is_concern flag.
 */
package com.cydelix.moe.social;

import android.content.Intent;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.ChatActivity;
import com.cydelix.moe.ui.activity.HomePageActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends Social {

    @Test
    public void authorsHomePageShowsInfoTopicsFollowAndMessage() throws Exception {
        final JSONObject author = new JSONObject(server.addUser(newPhone(), "pw1234"));
        final String uid = author.getString("uid");
        // A username of "Kana" plus the uid is unique, and the page is later found by that text.
        as(author, "user.fullUserInfo", "username", "Kana" + uid, "sex", "2", "address", "Kyoto");
        as(author, "userInfo.saveUserAllTag", "tags", "cats|0|tea");
        final String title = "Topic of " + uid;
        server.addPost(uid, "1", title, "hello");
        final JSONObject me = loginNewUser();
        final String mine = "Mine of " + me.getString("uid");
        // My own post is added too, so the same feed later leads to my own home page.
        server.addPost(me.getString("uid"), "1", mine, "hi");

        final MainScrollableActivity home = launch();
        waitFor(new Condition() {
            public boolean holds() {
                // Both posts must be in the feed, because the test comes back to this home
                // activity for the second one.
                return row(home.findViewById(R.id.rv_posts), title) != null && row(home.findViewById(R.id.rv_posts), mine) != null;
            }
        });
        row(home.findViewById(R.id.rv_posts), title).findViewById(R.id.civ_avatar).performClick();
        final HomePageActivity page = next(home, HomePageActivity.class);
        waitFor(new Condition() {
            public boolean holds() {
                return find(page.getWindow().getDecorView(), "Kana" + uid) != null && find(page.getWindow().getDecorView(), title) != null;
            }
        });
        // The info line joins gender, address and fan count with " | "; the author has no fans
        // yet, so the count is 0.
        assertEquals(str(R.string.gender_girl) + " | Kyoto | " + str(R.string.fans_count, 0),
                ((TextView) page.findViewById(R.id.tv_user_info)).getText().toString());
        // The tag string has three pipe-separated fields, but the page shows only "cats tea", so
        // the middle field is not shown as a tag.
        assertEquals("cats tea", ((TextView) page.findViewById(R.id.tv_user_tag)).getText().toString());
        assertEquals(str(R.string.his_topic), ((TextView) page.findViewById(R.id.tv_topic_type)).getText().toString());

        final TextView follow = (TextView) page.findViewById(R.id.tv_follow);
        assertEquals(str(R.string.friend_following), follow.getText().toString());
        // One tap follows: the label becomes friend_followed and the server reports is_concern 1.
        // A second tap below reverses both.
        follow.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return follow.getText().toString().equals(str(R.string.friend_followed));
            }
        });
        assertEquals(1, as(me, "user.theirInfo", "their_id", uid).getInt("is_concern"));
        follow.performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return follow.getText().toString().equals(str(R.string.friend_following));
            }
        });
        assertEquals(0, as(me, "user.theirInfo", "their_id", uid).getInt("is_concern"));

        click(page, R.id.tv_send_direct_messages);
        // The chat is not run here; the test checks only the started intent and its to_uid and
        // user_name extras.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(uid, chat.getStringExtra("to_uid"));
        assertEquals("Kana" + uid, chat.getStringExtra("user_name"));

        // one's own page: user.userInfo, no message / follow bar
        row(home.findViewById(R.id.rv_posts), mine).findViewById(R.id.civ_avatar).performClick();
        final HomePageActivity own = next(home, HomePageActivity.class);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return find(own.getWindow().getDecorView(), me.getString("username")) != null && find(own.getWindow().getDecorView(), mine) != null;
            }
        });
        assertEquals(str(R.string.my_topic), ((TextView) own.findViewById(R.id.tv_topic_type)).getText().toString());
        // On one's own page the whole options layout is hidden, including both the follow button
        // and the message button.
        assertEquals(android.view.View.GONE, own.findViewById(R.id.layout_user_options).getVisibility());
    }
}
