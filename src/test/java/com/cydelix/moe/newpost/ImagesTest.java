/*
 * Checks picture selection in a new post. Four is the limit. The first pick takes three; a second
 * pick from the add cell has one slot left, takes one picture, refuses the next and the camera
 * row, and the add cell disappears. Deleting a picture in the browser frees a slot and brings the
 * add cell back.
 */
package com.cydelix.moe.newpost;

import android.view.View;
import android.widget.GridView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.NewPostsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import me.nereo.imagebrowser.ImageBrowserActivity;
import me.nereo.imagebrowser.bean.LocalImageBean;
import me.nereo.imagechoose.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagesTest extends NewPostCase {

    @Test
    public void addUpToFourPicturesThenDeleteOneInTheBrowser() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Each file gets its own time, p4 newest; going by the assertions below, picker row 0
            // is the camera and rows 1 to 5 run from p4 to p0.
            writePicture("p" + i + ".png", 40, 30).setLastModified(1000000L * (i + 1));
        }
        NewPostsActivity post = openNewPost(launch());
        // The first picker allows four, and rows 1 to 3 (p4, p3, p2) are picked.
        assertEquals(4, pickImages(post, post.findViewById(R.id.iv_new_add_img), 1, 2, 3)
                .getIntent().getIntExtra("max_select_count", 0));
        GridView grid = (GridView) post.findViewById(R.id.gv_img_add_select);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(4, grid.getAdapter().getCount()); // three pictures and the add cell
        // Runs pending main-thread work so the grid has laid out its cells before cell reads a
        // child.
        ShadowLooper.idleMainLooper();
        MultiImageSelectorActivity picker = pickImages(post, cell(grid, 3), 4, 5, 0); // one left: p0 and the camera refused
        // Three of four are used, so this picker allows one: row 4 (p1) is taken, and row 5 (p0)
        // and the camera row get nothing.
        assertEquals(1, picker.getIntent().getIntExtra("max_select_count", 0));
        // The camera row, tapped last, starts no activity.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(4, grid.getAdapter().getCount()); // full: no add cell
        // The fourth cell holds p1, the one picture the second pick added.
        assertTrue(((LocalImageBean) grid.getAdapter().getItem(3)).getImageUrl().endsWith("p1.png"));

        // The first cell holds p4; deleting it in the browser leaves p3 first.
        cell(grid, 0).performClick();
        ImageBrowserActivity browser = next(post, ImageBrowserActivity.class);
        click(browser, R.id.iv_delete_picture);
        back(post, browser);
        assertEquals(4, grid.getAdapter().getCount()); // three pictures and the add cell
        assertTrue(((LocalImageBean) grid.getAdapter().getItem(0)).getImageUrl().endsWith("p3.png"));
    }

    private static View cell(GridView grid, int position) {
        // getChildAt counts only the cells the grid has created, so position is an index among
        // those cells.
        return grid.getChildAt(position).findViewById(R.id.grid_item_image);
    }
}
