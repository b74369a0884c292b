/*
 * Tests the search screen. An empty query gives a tip toast. A word found in two titles lists both
 * posts newest first, and a row opens its post by id with posts_from 2. A word with no matches
 * shows the empty view and clears the list. The second test checks paging with twelve matching
 * posts: a load more that fails while the server is down must not stop the next one from adding
 * the rest, each exactly once. Search words end in System.nanoTime() so that posts left by other
 * tests do not match.
 */
package com.cydelix.moe.posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.activity.SearchActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends PostsCase {

    @Test
    public void searchFindsPostsAndOpensOneById() throws Exception {
        String word = "zebra" + System.nanoTime();
        newPost("Old " + word);
        newPost("Unrelated");
        String id = newPost("New " + word);
        MainScrollableActivity home = launch();
        click(home, R.id.home_nav_btn_search);
        SearchActivity search = next(home, SearchActivity.class);
        TextView box = (TextView) search.findViewById(R.id.edt_custom_title_search);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no text, the search is refused with the empty-search tip.
        assertEquals(search.getString(R.string.tip_empty_search), lastToast());

        box.setText(word);
        // The box is given focus as a user tapping into it would have.
        shadowOf(search).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View list = search.findViewById(R.id.dmrv_search);
        waitRows(list, 2);
        // Search rows are bare TextViews. The "New" post was added last, and it is listed first.
        assertEquals("New " + word, ((TextView) row(list, 0)).getText().toString());
        assertEquals("Old " + word, ((TextView) row(list, 1)).getText().toString());
        assertEquals(2, new JSONObject(server.call("cms.searchPost", "keyword", word, "page", "1"))
                .getJSONObject("data").getJSONArray("list").length());

        row(list, 0).performClick();
        PostsDetailActivity detail = next(search, PostsDetailActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra("posts_from", 0));
        // An open from search passes the post id rather than a model, so the title shows only once
        // the post has been fetched.
        assertEquals(id, detail.getIntent().getStringExtra("post_id"));
        waitTitle(detail, "New " + word);

        // A fresh word that matches nothing, so the answer is an empty list.
        box.setText("tuba" + System.nanoTime());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View empty = search.findViewById(R.id.customempty_container);
        waitFor(new Condition() {
            public boolean holds() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // The earlier results are removed, not only hidden behind the empty view.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.customrecyclerview_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadMoreLeavesTheNextOneAppendingEachPostOnce() throws Exception {
        String word = "yak" + System.nanoTime();
        for (int i = 1; i <= 12; i++) {
            newPost(word + " " + i);
        }
        MainScrollableActivity home = launch();
        click(home, R.id.home_nav_btn_search);
        SearchActivity search = next(home, SearchActivity.class);
        TextView box = (TextView) search.findViewById(R.id.edt_custom_title_search);
        box.setText(word);
        shadowOf(search).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.customrecyclerview_recyclerview);
        // Ten rows is the first page of the twelve matches.
        waitRows(search.findViewById(R.id.dmrv_search), 10);
        rv.smoothScrollBy(0, 50);
        settle();
        serverDown();
        scrollToEnd(rv); // load more fails
        serverUp();
        scrollToEnd(rv);
        waitEachPostOnce(rv, 12);
    }

    /**
     * Scrolls to the top and settles before scrolling to the last row. Each call is therefore a
     * new move to the end that can ask for the next page, even when the list already sits at its
     * end.
     */
    private static void scrollToEnd(RecyclerView rv) {
        rv.smoothScrollToPosition(0);
        settle();
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle();
    }
}
