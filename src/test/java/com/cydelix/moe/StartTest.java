package com.cydelix.moe;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.ixtanix.library.ui.PagerSlidingTabStrip;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestCase {

    @Test
    public void launcherReachesHomeWithTabsAndPosts() throws Exception {
        server.addPost(new org.json.JSONObject(server.addUser(newPhone(), "pw1234")).getString("uid"), "1", "First post", "hello");
        final MainScrollableActivity home = launch();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        waitFor(new Condition() {
            public boolean holds() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 5;
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) home.findViewById(R.id.tabs);
        LinearLayout first = (LinearLayout) tabs.getTabsContainer().getChildAt(0);
        assertEquals("Anime", ((TextView) first.getChildAt(0)).getText().toString());
        final RecyclerView rows = (RecyclerView) home.findViewById(R.id.rv_posts);
        waitFor(new Condition() {
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
            }
        });
    }
}
