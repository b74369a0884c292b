/*
 * test.MainActivity is built with two posts on the server, in categories "3" and "2". It checks
 * the tab count and the title of tab 1, then the first post in tab 0 and, after a tab click, in
 * tab 3. A pull-to-refresh on the list must end and reset, and the drawer must open from the nav
 * button.
 */
package com.cydelix.moe.other;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;
import com.cydelix.moe.test.MainActivity;
import com.ixtanix.library.ui.PagerSlidingTabStrip;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** test.MainActivity: five ScrollableCommonFragment tabs (category ids "0".."4") on cms.postList, and its drawer. */
public class ProtoHomeTest extends AppTestCase {

    @Test
    public void tabsListPostsByCategoryAndDrawerOpens() throws Exception {
        String uid = new JSONObject(server.addUser(newPhone(), "pw1234")).getString("uid");
        server.addPost(uid, "3", "Cosplay day", "photos");
        server.addPost(uid, "2", "Game night", "come");
        final MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        LinearLayout tabs = ((PagerSlidingTabStrip) home.findViewById(R.id.tabs)).getTabsContainer();
        assertEquals("同人", ((TextView) ((LinearLayout) tabs.getChildAt(1)).getChildAt(0)).getText().toString());

        // Tab 0's first row is "Game night", the post added last, although it is in category "2".
        assertEquals("Game night", firstTitle(pager, 0));
        // Clicking child 3 of the tab strip switches the pager to item 3.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Cosplay day", firstTitle(pager, 3));
        final PtrFrameLayout refresh = (PtrFrameLayout) home.findViewById(R.id.pfl_root);
        // true starts the refresh at once, so isRefreshing holds straight after.
        refresh.autoRefresh(true);
        assertTrue(refresh.isRefreshing());
        waitFor(new Condition() { // the answer ends the refresh; its header closes and resets
            public boolean holds() {
                return !refresh.isRefreshing() && !refresh.isAutoRefresh();
            }
        });
        settle(); // and its closing scroll ends

        assertTrue(Drawers.opensFromNavButton(home));
    }

    /**
     * Needs the tab's fragment view to exist; waits until its list has laid out row 0, then reads
     * that row's title.
     */
    private static String firstTitle(ViewPager pager, int tab) {
        final RecyclerView rows = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)
                .getView().findViewById(R.id.rv_posts);
        waitFor(new Condition() {
            public boolean holds() {
                return rows.findViewHolderForLayoutPosition(0) != null;
            }
        });
        return ((TextView) rows.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.tv_posts_title)).getText().toString();
    }
}
