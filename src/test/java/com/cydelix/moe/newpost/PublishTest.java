/*
 * End-to-end publishing against the test server. One test builds a post with title, content, a
 * category, a gallery picture, a camera photo and a recorded clip, then checks every field the
 * server stored, the sizes and format of the pictures it serves back, the local compressed copies,
 * and that the home screen switched to the matching tab and lists the post. The other feeds a file
 * that does not decode as an image and expects the wait dialog to close with the upload_failed
 * toast, the screen left open and nothing stored.
 */
package com.cydelix.moe.newpost;

import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.NewPostsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PublishTest extends NewPostCase {

    @Test
    public void pictureAndClipArePostedAndHomeShowsThePostInItsTab() throws Exception {
        JSONObject user = loginNewUser();
        // A 2000x1500 picture in the Pictures folder; the server later reports it as 1280x960.
        writePicture("big.png", 2000, 1500);
        MainScrollableActivity home = launch();
        final NewPostsActivity post = openNewPost(home);
        type(post, R.id.tv_posts_title, "Cosplay day");
        type(post, R.id.tv_posts_content, "Photos and a clip");
        // Position 2 in the tag list shows as "Cosplay" and is stored below as category_id "3".
        pickCategory(post, 2);
        assertEquals("Cosplay", ((TextView) post.findViewById(R.id.tv_posts_tag)).getText().toString());
        // Grid cell 1 is the first picture (cell 0 is the camera); the camera then writes a
        // 300x400 JPEG.
        pickAndTakePhoto(post, post.findViewById(R.id.iv_new_add_img), 1, 300, 400);
        recordClip(post);
        // Keeps only the digits of the prompt text; the server's audio_length must equal them.
        String seconds = ((TextView) post.findViewById(R.id.tv_start_record_or_remind)).getText().toString().replaceAll("\\D", "");
        publish(post);
        waitFor(new Condition() {
            public boolean holds() {
                return post.isFinishing();
            }
        });
        assertEquals(post.getString(R.string.posts_send_success), lastToast());

        JSONObject sent = new JSONObject(server.call("cms.postListByUid", "their_id", user.getString("uid"), "last_id", "0"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("Cosplay day", sent.getString("title"));
        assertEquals("Photos and a clip", sent.getString("content"));
        assertEquals("3", sent.getString("category_id"));
        Set<String> sizes = new HashSet<>();
        for (int i = 0; i < 2; i++) { // the picked picture and the photo, in either order
            InputStream pic = new URL(sent.getJSONArray("pics").getString(i)).openStream();
            // The left operand's read runs first and the shift binds tighter than |, so bytes FF
            // then D8 give 0xFFD8, the JPEG start marker, even though the gallery picture was
            // written as PNG.
            assertEquals(0xFFD8, pic.read() << 8 | pic.read()); // served back, a JPEG
            pic.close();
            JSONObject size = sent.getJSONArray("pics_size").getJSONObject(i);
            sizes.add(size.getInt("width") + "x" + size.getInt("height"));
        }
        // 2000x1500 scaled by 0.64 gives 1280x960, still 4:3, while the 300x400 photo is
        // unchanged; the set ignores order.
        assertEquals(new HashSet<>(Arrays.asList("1280x960", "300x400")), sizes);
        assertTrue(sent.getString("audio").endsWith(".mp3"));
        assertEquals(seconds, sent.getString("audio_length"));
        // Two files in Meo/compress, matching the two pictures sent.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "Meo/compress").list().length);

        // The home screen stayed open under the post screen; its pager now shows item 2, the same
        // position chosen in the tag list.
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        final View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        waitFor(new Condition() {
            public boolean holds() {
                return withText(page, "Cosplay day") != null;
            }
        });
        settle(); // the tab was never opened: its rows are the server's first page, each once
        // The row count must equal the length of the server's first page for category "3" with
        // last_id "0".
        assertEquals(new JSONObject(server.call("cms.postList", "category_id", "3", "last_id", "0")).getJSONObject("data")
                .getJSONArray("list").length(), ((RecyclerView) page.findViewById(R.id.rv_posts)).getAdapter().getItemCount());
    }

    @Test
    public void unreadablePictureEndsTheWaitWithAMessage() throws Exception {
        JSONObject user = loginNewUser();
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "broken.png");
        broken.getParentFile().mkdirs();
        // Bytes that decode as no image, saved under a .png name in the same folder writePicture
        // uses.
        Files.write(broken.toPath(), "not a picture".getBytes());
        NewPostsActivity post = openNewPost(launch());
        type(post, R.id.tv_posts_title, "Broken picture");
        pickCategory(post, 0);
        // Cell 1 is this broken file, the only picture the test writes.
        pickImages(post, post.findViewById(R.id.iv_new_add_img), 1);
        publish(post);
        // The latest dialog closing ends the wait; the failure toast is checked only after that.
        waitFor(new Condition() {
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(post.getString(R.string.upload_failed), lastToast());
        assertFalse(post.isFinishing());
        assertEquals(0, new JSONObject(server.call("cms.postListByUid", "their_id", user.getString("uid"), "last_id", "0"))
                .getJSONObject("data").getJSONArray("list").length());
    }
}
