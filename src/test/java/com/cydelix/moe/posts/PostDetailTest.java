package com.cydelix.moe.posts;

import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.model.PostsModel;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PostDetailTest extends PostsCase {

    @Test
    public void homeRowOpensPostWithItsComments() throws Exception {
        String id = newPost("Detail post");
        JSONObject fan = new JSONObject(server.addUser(newPhone(), "pw1234"));
        server.call("cms.saveComment", "uid", fan.getString("uid"), "token", fan.getString("token"), "post_id", id, "content", "First!");
        PostsDetailActivity detail = openNewest();
        assertEquals(1, detail.getIntent().getIntExtra("posts_from", 0));
        assertEquals(id, ((PostsModel) detail.getIntent().getSerializableExtra("posts_model")).getId());
        waitRows(detail.findViewById(R.id.dmrv_posts_detail), 2);
        View list = detail.findViewById(R.id.dmrv_posts_detail);
        assertEquals("Detail post", ((TextView) row(list, 0).findViewById(R.id.tv_posts_title)).getText().toString());
        View comment = row(list, 1);
        assertEquals("First!", ((TextView) comment.findViewById(R.id.tv_comment_title)).getText().toString());
        assertEquals(fan.getString("username"), ((TextView) comment.findViewById(R.id.tv_posts_nickname)).getText().toString());
    }
}
