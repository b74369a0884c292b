/*
 * Tests the points screen opened from the drawer. It covers the balance, the per-action detail
 * rows, the link to the rules page, and whether paging still works after a failed load-more or
 * refresh. The points come from actions performed on the server before the app starts, so the
 * expected balance and rows are known in advance.
 */
package com.cydelix.moe.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseWebViewActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyMoeActivity;
import com.cydelix.moe.ui.model.MoeModel;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.manager.DamaiApi;

import org.json.JSONObject;
import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MyMoeTest extends Social {

    @Test
    public void pointsBalanceDetailAndRules() throws Exception {
        JSONObject me = loginNewUser();
        String post = server.addPost(new JSONObject(server.addUser(newPhone(), "pw1234")).getString("uid"), "1", "Likeable", "x");
        as(me, "userInfo.sign");
        as(me, "cms.postLike", "post_id", post);
        as(me, "userInfo.shareSuccess");
        // Sign-in 5, one like 1 and one share 2 add up to the expected 8, matching the detail rows
        // checked below.
        final int points = server.points(me.getString("uid"));
        assertEquals(8, points);

        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_moe);
        final MyMoeActivity moe = next(home, MyMoeActivity.class);
        final View root = moe.getWindow().getDecorView();
        waitFor(new Condition() {
            public boolean holds() {
                return row(root, "Share a post") != null && find(root, str(R.string.moe_account_balance, points)) != null;
            }
        });
        assertNotNull(find(row(root, "Daily sign-in"), "5"));
        assertNotNull(find(row(root, "Like a post"), "1"));
        assertNotNull(find(row(root, "Share a post"), "2"));

        find(moe.findViewById(R.id.title_bar), str(R.string.moe_rules)).performClick();
        BaseWebViewActivity rules = next(moe, BaseWebViewActivity.class);
        // The rules open in the shared web view activity, with the point-rules URL constant passed
        // as intent_url.
        assertEquals(DamaiApi.API_POINT_RULE_CN, rules.getIntent().getStringExtra("intent_url"));
        assertNotNull(find(rules.findViewById(R.id.title_bar), str(R.string.moe_rules)));
    }

    @Test
    public void failedLoadMoreAndRefreshEndAndKeepThePaging() throws Exception {
        JSONObject me = loginNewUser();
        as(me, "userInfo.sign");
        // One sign-in plus eleven shares make twelve records: ten on the first page and two on the
        // second.
        for (int i = 0; i < 11; i++) {
            as(me, "userInfo.shareSuccess");
        }
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_moe);
        MyMoeActivity moe = next(home, MyMoeActivity.class);
        final RecyclerView rv = list(moe.findViewById(R.id.dmrv_moe));
        final PtrFrameLayout ptr = (PtrFrameLayout) moe.findViewById(R.id.customrecyclerview_ptr);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(rv, MoeModel.class) == 10;
            }
        });
        // Both failures must end their loading state; otherwise the later scroll could not fetch
        // page 2.
        failedLoadMore(rv);
        failedPull(ptr);
        waitFor(new Condition() {
            public boolean holds() {
                scrollToEnd(rv);
                return rows(rv, MoeModel.class) == 12;
            }
        });
        // Newest first: the sign-in, recorded before every share, is last at index 11.
        assertEquals("Daily sign-in", ((MoeModel) ((BaseRecycleAdapter) rv.getAdapter()).getItem(11)).getTitle());

        // a failed refresh with both pages shown: load more then asks for page 3, which has nothing
        failedPull(ptr);
        for (int i = 0; i < 3; i++) {
            scrollToEnd(rv);
            settle();
        }
        // Still twelve rows: the page past the end adds nothing and nothing is duplicated.
        assertEquals(12, rows(rv, MoeModel.class));
    }
}
