/*
 * Tests that tapping a post's picture on the detail screen opens the image browser at that
 * picture, with one page per picture. The post is uploaded through the app's own request path with
 * an 80x60 and a 60x80 PNG. Because the sizes differ, each page can be identified by the size of
 * the drawable it loads.
 */
package com.cydelix.moe.posts;

import android.support.v4.view.ViewPager;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;

import org.junit.Test;

import java.io.File;

import me.nereo.imagebrowser.HackyViewPager;
import me.nereo.imagebrowser.ImageBrowserActivity;

import static org.junit.Assert.assertEquals;

public class PicturesTest extends PostsCase {

    /** The sizes of the pictures the pager's pages show. */
    private static String sizes(ViewPager pager) {
        String sizes = "";
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable shown = ((ImageView) pager.getChildAt(i).findViewById(R.id.show_picttrue_photoview)).getDrawable();
            sizes += shown == null ? "" : shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight() + " ";
        }
        return sizes;
    }

    @Test
    public void postPicturesOpenInTheImageBrowser() throws Exception {
        loginNewUser();
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pics");
        savePost("Two pictures", null, picture(dir, "a.png", 80, 60), picture(dir, "b.png", 60, 80));
        PostsDetailActivity detail = openNewest();
        ViewGroup pictures = (ViewGroup) row(detail.findViewById(R.id.dmrv_posts_detail), 0).findViewById(R.id.ll_posts_image);
        assertEquals(2, pictures.getChildCount());
        // Tapping the second picture should open the browser on index 1.
        pictures.getChildAt(1).performClick();
        final ImageBrowserActivity browser = next(detail, ImageBrowserActivity.class);
        final HackyViewPager pager = (HackyViewPager) browser.findViewById(R.id.show_picture_pagerview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Images load asynchronously and only the pages the pager has created are inspected, so
        // this polls until both sizes appear.
        waitFor(new Condition() {
            public boolean holds() {
                return sizes(pager).contains("80x60") && sizes(pager).contains("60x80");
            }
        });
    }
}
