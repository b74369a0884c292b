/*
 * Tests "my topics", opened from the home side bar. Only the logged-in user's posts are listed,
 * newest first, each with its category, and a row opens its post by id. The second test seeds
 * twelve of the user's own posts. It uses the refresh-fail-then-load-more helper to check that all
 * twelve end up listed, each once.
 */
package com.cydelix.moe.posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.activity.TopicActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TopicTest extends PostsCase {

    @Test
    public void myTopicsListsOwnPostsAndOpensOne() throws Exception {
        String uid = loginNewUser().getString("uid");
        server.addPost(uid, "2", "My first", "a");
        // Another author's post, added between the two, must not be listed.
        newPost("Someone else's");
        String id = server.addPost(uid, "3", "My second", "b");
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_topic);
        TopicActivity topics = next(home, TopicActivity.class);
        View list = topics.findViewById(R.id.dmrv_topic);
        waitRows(list, 2);
        // Exactly two rows are listed, one per own post, with no header row.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.customrecyclerview_recyclerview)).getAdapter().getItemCount());
        assertEquals("My second", ((TextView) row(list, 0).findViewById(R.id.tv_topic_title)).getText().toString());
        // Here the post saved with category "3" shows "Cosplay".
        assertEquals("Cosplay", ((TextView) row(list, 0).findViewById(R.id.tv_topic_category)).getText().toString());
        assertEquals("My first", ((TextView) row(list, 1).findViewById(R.id.tv_topic_title)).getText().toString());
        assertEquals(2, new JSONObject(server.call("cms.postListByUid", "their_id", uid, "last_id", "0"))
                .getJSONObject("data").getJSONArray("list").length());

        row(list, 0).performClick();
        PostsDetailActivity detail = next(topics, PostsDetailActivity.class);
        // An open from my topics passes the post id, so the title appears only once the post has
        // been fetched.
        assertEquals(id, detail.getIntent().getStringExtra("post_id"));
        waitTitle(detail, "My second");
    }

    @Test
    public void refreshEndsEvenWhenItFailsAndLoadMoreThenAppends() throws Exception {
        String uid = loginNewUser().getString("uid");
        for (int i = 1; i <= 12; i++) {
            server.addPost(uid, "1", "Mine " + i, "text");
        }
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_topic);
        TopicActivity topics = next(home, TopicActivity.class);
        View list = topics.findViewById(R.id.dmrv_topic);
        // Ten rows is the first page of the twelve posts.
        waitRows(list, 10);
        final RecyclerView rv = refreshFailThenLoadMore(list);
        waitEachPostOnce(rv, 12);
    }
}
