/*
 * Drives the app from launch to the home screen against the test server. Each test seeds posts or
 * users through the server, then opens the home activity with launchHome and reads the pager, tab
 * strip, post lists, banner or drawer. launchHome stores the activity in the home field, and rows
 * reads that field, so launchHome must run first. rows finds a tab's fragment by its category
 * argument, title reads a post title from that list's adapter, and scrollToOldest drives load more
 * until the oldest seeded post appears. The first test also prints what the home screen shows and
 * saves a PNG screenshot.
 */
package com.cydelix.moe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.moe.base.BaseWebViewActivity;
import com.cydelix.moe.ui.activity.LoginActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.fragment.ScrollableCommonFragment;
import com.cydelix.moe.ui.model.PostsModel;
import com.ixtanix.library.ui.PagerSlidingTabStrip;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher to the home screen; also the start command: it prints what the home screen shows and saves a screenshot. */
public class StartTest extends AppTestCase {

    /**
     * Set by launchHome, or by launch directly in pullToRefreshBeforeAnyTabEnds; rows reads it, so
     * it must be set before rows is called.
     */
    private MainScrollableActivity home;

    /**
     * Waits until the view pager's adapter holds exactly five pages, so callers can find tabs and
     * fragments right after it returns.
     */
    private MainScrollableActivity launchHome() {
        home = launch();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        waitFor(new Condition() {
            public boolean holds() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 5;
            }
        });
        return home;
    }

    /** The post list of the tab showing the given category, once it holds rows. */
    private RecyclerView rows(String categoryId) {
        // The match is on the CATEGORY_ID argument, not on the tab position, so it finds the
        // fragment whatever order the tabs are in.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (categoryId.equals(f.getArguments().getString(ScrollableCommonFragment.CATEGORY_ID))) {
                // The list is looked up inside the fragment's own view, so other tabs using the
                // same rv_posts id don't interfere.
                final RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_posts);
                waitFor(new Condition() {
                    public boolean holds() {
                        // At least one row is required, so a category with no posts on the server
                        // keeps this wait going.
                        return rv.getAdapter().getItemCount() > 0;
                    }
                });
                return rv;
            }
        }
        // Reached when no attached fragment carries that category, for example when its tab has
        // not been created.
        throw new AssertionError("no tab for category " + categoryId);
    }

    private static String title(RecyclerView rv, int position) {
        // Expects the item at that position to be a PostsModel; scrollToOldest shows the adapter
        // can hold other item types, so callers pass post positions only.
        return ((PostsModel) ((BaseRecycleAdapter) rv.getAdapter()).getItem(position)).getTitle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherReachesHomeWithTabsAndPosts() throws Exception {
        // One post in category "1" gives the first tab a row to read.
        server.addPost(uid(), "1", "First post", "hello");
        launchHome();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) home.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        // Each tab is a LinearLayout whose first child is the title TextView; the titles are
        // appended after "Tabs:", separated by spaces.
        for (int i = 0; i < tabs.getTabsContainer().getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabs.getTabsContainer().getChildAt(i);
            shown.append(' ').append(((TextView) tab.getChildAt(0)).getText());
        }
        // startsWith checks only the first two titles, so extra tabs after them don't fail the
        // test, and the message carries the whole list.
        assertTrue(shown.toString(), shown.toString().startsWith("Tabs: Anime Games"));
        RecyclerView rv = rows("1");
        assertEquals("First post", title(rv, 0));
        // At most three rows are printed; with the one seeded post only "Row 1: First post" is
        // added.
        for (int i = 0; i < Math.min(3, rv.getAdapter().getItemCount()); i++) {
            shown.append("\nRow ").append(i + 1).append(": ").append(title(rv, i));
        }
        System.out.println(shown);

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode set on
        // this test lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands in target under the directory the tests run from.
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void loadMoreAndPullToRefresh() throws Exception {
        String uid = uid();
        // Twelve posts in category "4". The first page holds ten rows, Figure 12 down to Figure 3,
        // so load more must bring Figure 2 and Figure 1.
        for (int i = 1; i <= 12; i++) {
            server.addPost(uid, "4", "Figure " + i, "text");
        }
        launchHome();
        ((PagerSlidingTabStrip) home.findViewById(R.id.tabs)).getTabsContainer().getChildAt(3).performClick();
        final RecyclerView rv = rows("4");
        assertEquals(10, rv.getAdapter().getItemCount());
        // Newest first: the last post added is row 0.
        assertEquals("Figure 12", title(rv, 0));
        scrollToOldest(rv);

        // Added after the first page has loaded, so only a refresh can bring it to the top.
        server.addPost(uid, "4", "Fresh figure", "text");
        // Back at the top before the pull-to-refresh header is triggered.
        rv.scrollToPosition(0);
        final PtrFrameLayout refresh = (PtrFrameLayout) home.findViewById(R.id.pfl_root);
        refresh.autoRefresh();
        waitFor(new Condition() { // the refresh ends and its header closes (it may refresh again while sliding)
            public boolean holds() {
                return "Fresh figure".equals(title(rv, 0)) && !refresh.isRefreshing() && !refresh.isAutoRefresh();
            }
        });
        // Lets pending work finish before the count is checked.
        settle();
        // The server now holds thirteen posts but the list shows ten rows, so the refresh replaced
        // the loaded pages instead of appending to them.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Checks again that no title repeats and that load more still reaches Figure 1 after the
        // refresh.
        scrollToOldest(rv);
    }

    /** Scrolls to the end: load more brings the older posts, each once, down to the first. */
    private static void scrollToOldest(final RecyclerView rv) {
        // A small scroll, waited out until the list is idle, comes before the long scroll to the
        // last row.
        rv.smoothScrollBy(0, 50);
        waitFor(new Condition() {
            public boolean holds() {
                return rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        // Aims at the last row; the load more it triggers appends rows, and the condition below is
        // checked again as they arrive.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(new Condition() {
            public boolean holds() {
                // Built anew on every check; Set.add returns false for a title already present, so
                // any duplicate row fails the test at once.
                Set<String> titles = new HashSet<>();
                for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                    Object item = ((BaseRecycleAdapter) rv.getAdapter()).getItem(i);
                    // Items that aren't PostsModel are skipped.
                    if (item instanceof PostsModel) {
                        assertTrue(titles.add(((PostsModel) item).getTitle()));
                    }
                }
                // Figure 1 is the oldest seeded post, so once it is present every page has loaded.
                return titles.contains("Figure 1");
            }
        });
    }

    @Test
    public void bannerOpensPageOrPost() throws Exception {
        // A post in category "2"; the post detail intent checked below must carry posts_from 2.
        server.addPost(uid(), "2", "Banner post", "text");
        launchHome();
        final ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        waitFor(new Condition() {
            public boolean holds() {
                // Two banner pages: the loop below expects one of them to open a web page and the
                // other a post.
                return banner.getChildCount() == 2;
            }
        });
        // Both clicks come before any intent is read; the Set makes the check independent of which
        // page opens which activity.
        banner.getChildAt(0).performClick();
        banner.getChildAt(1).performClick();
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(home).getNextStartedActivity();
            opened.add(intent.getComponent().getClassName());
            if (intent.getComponent().getClassName().equals(PostsDetailActivity.class.getName())) {
                // Only the post detail intent is checked for posts_from; the default 0 makes a
                // missing extra fail.
                assertEquals(2, intent.getIntExtra("posts_from", 0));
            }
        }
        assertTrue(opened.contains(BaseWebViewActivity.class.getName()));
        assertTrue(opened.contains(PostsDetailActivity.class.getName()));
    }

    @Test
    public void drawerEntriesAskForLoginWhenLoggedOut() {
        launchHome();
        // Opens the drawer; while logged out, the login entry must be visible.
        click(home, R.id.home_nav_btn_more);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_leftbar_login).getVisibility());
        int[] entries = {R.id.tv_leftbar_my_msg, R.id.tv_leftbar_my_topic, R.id.tv_leftbar_my_friend,
                R.id.tv_leftbar_my_moe, R.id.tv_leftbar_my_reply, R.id.tv_leftbar_sign_in};
        // Each of the six entries must start LoginActivity from home.
        for (int id : entries) {
            click(home, id);
            next(home, LoginActivity.class);
        }
    }

    /**
     * Registers a user under a fresh phone and returns the uid parsed from the JSON that addUser
     * answers with.
     */
    private static String uid() throws Exception {
        return new JSONObject(server.addUser(newPhone(), "pw1234")).getString("uid");
    }

    @Test
    public void failedRefreshThenLoadMoreBringsTheOlderPosts() throws Exception {
        String uid = uid();
        for (int i = 1; i <= 12; i++) {
            // The same twelve-post setup as loadMoreAndPullToRefresh, this time in category "5" on
            // the fifth tab.
            server.addPost(uid, "5", "Figure " + i, "text");
        }
        launchHome();
        ((PagerSlidingTabStrip) home.findViewById(R.id.tabs)).getTabsContainer().getChildAt(4).performClick();
        final RecyclerView rv = rows("5");
        // Taken down only after the first page has loaded, so the refresh fails while the list
        // still holds rows.
        serverDown();
        final PtrFrameLayout refresh = (PtrFrameLayout) home.findViewById(R.id.pfl_root);
        refresh.autoRefresh();
        waitFor(new Condition() {
            public boolean holds() {
                // The refresh counts as ended once the no-internet toast is shown and the header
                // is closed.
                return home.getString(R.string.tip_no_internet).equals(lastToast()) && !refresh.isRefreshing() && !refresh.isAutoRefresh();
            }
        });
        // Back up before scrolling, so load more can reach the server.
        serverUp();
        // The failed refresh left the first page in place: Figure 12 is still row 0.
        assertEquals("Figure 12", title(rv, 0));
        scrollToOldest(rv);
    }

    @Test
    public void pullToRefreshBeforeAnyTabEnds() throws Exception {
        serverDown(); // the categories request fails: no tabs
        home = launch();
        settle();
        final PtrFrameLayout refresh = (PtrFrameLayout) home.findViewById(R.id.pfl_root);
        // With no tab fragment at all, a refresh must still end and close its header.
        refresh.autoRefresh();
        waitFor(new Condition() {
            public boolean holds() {
                return !refresh.isRefreshing() && !refresh.isAutoRefresh();
            }
        });
    }
}
