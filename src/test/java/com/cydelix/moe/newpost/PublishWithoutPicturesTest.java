/*
 * Two posts are published one after another from the same home screen, the first with title,
 * content and category only, the second with title, category and a recorded clip. The server's
 * list for the user then shows both, with no pictures and with audio set only on the clip post.
 */
package com.cydelix.moe.newpost;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.NewPostsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PublishWithoutPicturesTest extends NewPostCase {

    @Test
    public void textOnlyAndClipOnlyPostsAreSent() throws Exception {
        JSONObject user = loginNewUser();
        MainScrollableActivity home = launch();
        NewPostsActivity post = openNewPost(home);
        type(post, R.id.tv_posts_title, "Just words");
        type(post, R.id.tv_posts_content, "Some text");
        pickCategory(post, 0);
        // sent waits for the screen to finish, so the second post starts on a fresh screen opened
        // from the same home.
        sent(post);
        post = openNewPost(home);
        type(post, R.id.tv_posts_title, "Just a clip");
        pickCategory(post, 1);
        recordClip(post);
        sent(post);

        JSONArray list = new JSONObject(server.call("cms.postListByUid", "their_id", user.getString("uid"), "last_id", "0"))
                .getJSONObject("data").getJSONArray("list");
        // Newest comes first: index 0 is the clip post, published second.
        JSONObject clip = list.getJSONObject(0), text = list.getJSONObject(1);
        assertEquals("Just a clip", clip.getString("title"));
        // Position 1 in the tag list is stored as category_id "2".
        assertEquals("2", clip.getString("category_id"));
        assertEquals(0, clip.getJSONArray("pics").length());
        assertFalse(clip.getString("audio").isEmpty());
        assertEquals("Some text", text.getString("content"));
        assertEquals(0, text.getJSONArray("pics").length());
        // A post with no clip stores audio as an empty string, not a missing key; getString would
        // throw JSONException on a missing key.
        assertEquals("", text.getString("audio"));
    }

    /**
     * Ending shared by both posts: publish, wait for the screen to finish, then check the success
     * toast and that the latest dialog is closed.
     */
    private void sent(final NewPostsActivity post) {
        publish(post);
        waitFor(new Condition() {
            public boolean holds() {
                return post.isFinishing();
            }
        });
        assertEquals(post.getString(R.string.posts_send_success), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog is gone
    }
}
