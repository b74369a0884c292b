/*
 * Publishing is refused with a toast at each missing piece in turn, and the server ends with no
 * post by this user.
 */
package com.cydelix.moe.newpost;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.NewPostsActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewPostChecksTest extends NewPostCase {

    @Test
    public void emptyTitleThenNoCategoryThenTitleAloneAreRefused() throws Exception {
        JSONObject user = loginNewUser();
        NewPostsActivity post = openNewPost(launch());
        // Nothing filled in: the title check comes first.
        publish(post);
        assertEquals(post.getString(R.string.tip_title_no_empty), lastToast());
        type(post, R.id.tv_posts_title, "A title");
        // A title but no category gives the category tip.
        publish(post);
        assertEquals(post.getString(R.string.tip_posts_tag), lastToast());
        pickCategory(post, 0);
        // Title and category with no content, pictures or clip are still refused.
        publish(post);
        assertEquals(post.getString(R.string.tip_posts_no_empty), lastToast());
        // The open screen and an empty list from cms.postListByUid show nothing was sent.
        assertFalse(post.isFinishing());
        assertEquals(0, new JSONObject(server.call("cms.postListByUid", "their_id", user.getString("uid"), "last_id", "0"))
                .getJSONObject("data").getJSONArray("list").length());
    }
}
