package com.cydelix.moe.social;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyReplyActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyReplyTest extends Social {

    @Test
    public void repliesShowPostTitleFloorAndRepliesUnder() throws Exception {
        JSONObject me = loginNewUser();
        JSONObject other = new JSONObject(server.addUser(newPhone(), "pw1234"));
        final String title = "Reply post " + me.getString("uid");
        String post = server.addPost(me.getString("uid"), "2", title, "body");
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
        assertEquals(str(R.string.str_sofa), ((TextView) row.findViewById(R.id.tv_comment_maker)).getText().toString());
        assertEquals("Nice one", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("Games", ((TextView) row.findViewById(R.id.tv_posts_category)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_not_read).getVisibility());
        TextView reply = (TextView) row.findViewById(R.id.tv_content);
        assertEquals(me.getString("username") + " : Thanks", reply.getText().toString());

        row.performClick();
        Intent detail = shadowOf(replies).getNextStartedActivity();
        assertEquals(PostsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post, detail.getStringExtra("post_id"));
    }
}
