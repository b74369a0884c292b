/*
 * Tests the list of replies to my posts. A row shows the post's title and category, the comment
 * with its maker label, the unread marker and the replies under it. A tap starts the post's detail
 * screen with that post's id. A second test checks that failed refresh and load-more calls end
 * cleanly and that a later load-more still appends the next batch.
 */
package com.cydelix.moe.social;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyReplyActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.model.MyReplyModel;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;

import org.json.JSONObject;
import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyReplyTest extends Social {

    @Test
    public void repliesShowPostTitleFloorAndRepliesUnder() throws Exception {
        JSONObject me = loginNewUser();
        JSONObject other = new JSONObject(server.addUser(newPhone(), "pw1234"));
        final String title = "Reply post " + me.getString("uid");
        String post = server.addPost(me.getString("uid"), "2", title, "body");
        // My reply is saved under the post_id read from the returned comment, which makes it
        // appear under that comment in the row.
        String comment = as(other, "cms.saveComment", "post_id", post, "content", "Nice one").getJSONObject("comment").getString("post_id");
        as(me, "cms.saveComment", "post_id", comment, "content", "Thanks");

        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_reply);
        MyReplyActivity replies = next(home, MyReplyActivity.class);
        final View root = replies.getWindow().getDecorView();
        waitFor(new Condition() {
            public boolean holds() {
                return row(root, title) != null;
            }
        });
        View row = row(root, title);
        // The first comment on the post shows the str_sofa text in the maker field.
        assertEquals(str(R.string.str_sofa), ((TextView) row.findViewById(R.id.tv_comment_maker)).getText().toString());
        assertEquals("Nice one", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("Games", ((TextView) row.findViewById(R.id.tv_posts_category)).getText().toString());
        // The unread marker is visible for the new reply.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_not_read).getVisibility());
        TextView reply = (TextView) row.findViewById(R.id.tv_content);
        // Replies under the comment are shown as "name : text".
        assertEquals(me.getString("username") + " : Thanks", reply.getText().toString());

        row.performClick();
        // The detail screen is not run; only the intent is checked, and it carries the original
        // post's id.
        Intent detail = shadowOf(replies).getNextStartedActivity();
        assertEquals(PostsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post, detail.getStringExtra("post_id"));
    }

    @Test
    public void failedRefreshAndLoadMoreEndAndLoadMoreStillAppends() throws Exception {
        JSONObject me = loginNewUser();
        JSONObject other = new JSONObject(server.addUser(newPhone(), "pw1234"));
        String post = server.addPost(me.getString("uid"), "1", "Many replies", "body");
        // Twelve comments from one user: ten come in the first batch and two in the next.
        for (int i = 0; i < 12; i++) {
            as(other, "cms.saveComment", "post_id", post, "content", "c" + i);
        }
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_reply);
        MyReplyActivity replies = next(home, MyReplyActivity.class);
        final RecyclerView rv = list(replies.findViewById(R.id.dmrv_reply));
        final PtrFrameLayout ptr = (PtrFrameLayout) replies.findViewById(R.id.customrecyclerview_ptr);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(rv, MyReplyModel.class) == 10;
            }
        });
        failedPull(ptr);
        failedLoadMore(rv);
        // back online, the next load more appends the second batch (and nothing more comes after it)
        rv.scrollToPosition(0);
        pass(100);
        scrollToEnd(rv);
        settle();
        assertEquals(12, rows(rv, MyReplyModel.class));
        for (int i = 0; i < 3; i++) {
            scrollToEnd(rv);
            settle();
        }
        assertEquals(12, rows(rv, MyReplyModel.class));
        // Newest first: the first comment, c0, ends up last at index 11.
        assertEquals("c0", ((MyReplyModel) ((BaseRecycleAdapter) rv.getAdapter()).getItem(11)).getContent());
    }
}
