/*
 * Tests the post detail list. Opening a home row passes the post model and a posts_from of 1, and
 * the list shows the post as row 0 followed by its comments with their authors' names. The second
 * test seeds twelve comments and waits for the first page. It then runs a successful refresh, a
 * failed refresh and a load more, and waits until all twelve comments are listed with none
 * repeated.
 */
package com.cydelix.moe.posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.ui.model.TopicCommentModel;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostDetailTest extends PostsCase {

    @Test
    public void homeRowOpensPostWithItsComments() throws Exception {
        String id = newPost("Detail post");
        JSONObject fan = new JSONObject(server.addUser(newPhone(), "pw1234"));
        // Another user comments straight through the server, so the comment exists before the
        // screen loads.
        server.call("cms.saveComment", "uid", fan.getString("uid"), "token", fan.getString("token"), "post_id", id, "content", "First!");
        PostsDetailActivity detail = openNewest();
        // A home-row open puts 1 in posts_from; the search test expects 2 for an open from search.
        assertEquals(1, detail.getIntent().getIntExtra("posts_from", 0));
        assertEquals(id, ((PostsModel) detail.getIntent().getSerializableExtra("posts_model")).getId());
        waitRows(detail.findViewById(R.id.dmrv_posts_detail), 2);
        View list = detail.findViewById(R.id.dmrv_posts_detail);
        assertEquals("Detail post", ((TextView) row(list, 0).findViewById(R.id.tv_posts_title)).getText().toString());
        View comment = row(list, 1);
        assertEquals("First!", ((TextView) comment.findViewById(R.id.tv_comment_title)).getText().toString());
        assertEquals(fan.getString("username"), ((TextView) comment.findViewById(R.id.tv_posts_nickname)).getText().toString());
    }

    @Test
    public void refreshEndsEvenWhenItFailsAndLoadMoreThenAppends() throws Exception {
        String id = newPost("Busy post");
        JSONObject fan = new JSONObject(server.addUser(newPhone(), "pw1234"));
        for (int i = 1; i <= 12; i++) {
            server.call("cms.saveComment", "uid", fan.getString("uid"), "token", fan.getString("token"), "post_id", id, "content", "Say " + i);
        }
        PostsDetailActivity detail = openNewest();
        View list = detail.findViewById(R.id.dmrv_posts_detail);
        // Eleven rows means the post plus ten comments, so the first page has arrived before the
        // refreshes start.
        waitRows(list, 11);
        final RecyclerView rv = refreshFailThenLoadMore(list);
        waitFor(new Condition() {
            public boolean holds() {
                Set<String> comments = new HashSet<>();
                for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                    Object item = ((BaseRecycleAdapter) rv.getAdapter()).getItem(i);
                    if (item instanceof TopicCommentModel) {
                        // assertTrue on add fails at once if any comment text appears twice, for
                        // example a page appended a second time. The wait ends only when all
                        // twelve distinct texts, "Say 1" to "Say 12", are present.
                        assertTrue(comments.add(((TopicCommentModel) item).getContent()));
                    }
                }
                return comments.size() == 12;
            }
        });
    }
}
