package com.cydelix.moe.newpost;

import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.NewPostsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PickCategoryTest extends NewPostCase {

    @Test
    public void homeNewPostButtonPicksCategoryFromServerList() throws Exception {
        NewPostsActivity post = openNewPost(launch());
        pickCategory(post, 2);
        assertEquals("Cosplay", ((TextView) post.findViewById(R.id.tv_posts_tag)).getText().toString());
    }
}
