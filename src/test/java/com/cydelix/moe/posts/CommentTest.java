/*
 * Drives a post's detail screen under Robolectric to test commenting. A comment with text and
 * three pictures must show as the second row and be saved on the test server with its picture
 * sizes. Sending with no text must be refused with a toast. The first test puts three PNGs in the
 * public DCIM folder and lets the picker, started by the add-picture button, select them. The
 * picker's result goes back to the detail screen before the text is typed and sent.
 */
package com.cydelix.moe.posts;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.PostsDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends PostsCase {

    @Test
    public void commentWithTextAndThreeImagesAppears() throws Exception {
        String id = newPost("Comment here");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (int i = 0; i < 3; i++) {
            picture(dcim, "shot" + i + ".png", 64, 48);
        }
        loginNewUser();
        final PostsDetailActivity detail = openNewest();
        click(detail, R.id.iv_add_picture);
        Intent ask = shadowOf(detail).getNextStartedActivity();
        // The picker is asked for at most three pictures. Once three are picked, another tap on
        // the add button shows the limit toast instead of a new picker.
        assertEquals(3, ask.getIntExtra("max_select_count", 0));
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, ask).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Grid position 0 is the camera cell, so positions 1 to 3 are the three seeded pictures.
        for (int i = 1; i <= 3; i++) { // after the camera cell
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        // The picker's first child is tapped as its confirm control. The picker's result intent is
        // then delivered to the detail screen, as if the picker had returned.
        root.getChildAt(0).performClick();
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.ll_add_picture)).getChildCount());
        click(detail, R.id.iv_add_picture);
        assertEquals("已经达到最高选择数量", lastToast());

        // the user taps into the input (Robolectric keeps the activity's focus apart)
        shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.tv_comment_input));
        type(detail, R.id.tv_comment_input, "Nice shots");
        click(detail, R.id.tv_comment_send);
        // Row 0 is the post itself, so the comment has arrived once the list holds two rows.
        waitRows(detail.findViewById(R.id.dmrv_posts_detail), 2);
        View comment = row(detail.findViewById(R.id.dmrv_posts_detail), 1);
        assertEquals("Nice shots", ((TextView) comment.findViewById(R.id.tv_comment_title)).getText().toString());
        assertEquals(3, ((ViewGroup) comment.findViewById(R.id.ll_posts_image)).getChildCount());
        JSONObject saved = new JSONObject(server.call("cms.commentList", "post_id", id)).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals(3, saved.getJSONArray("pics").length());
        // Each seeded picture is 64x48, so the first saved size records a height of 48.
        assertEquals(48, saved.getJSONArray("pics_size").getJSONObject(0).getInt("height"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        newPost("No words");
        loginNewUser();
        PostsDetailActivity detail = openNewest();
        click(detail, R.id.tv_comment_send);
        assertEquals(detail.getString(R.string.tip_send_comment), lastToast());
    }
}
