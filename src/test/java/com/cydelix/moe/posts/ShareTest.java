/*
 * Tests sharing a post to three platforms from the more popup on the detail screen. Each share
 * earns two points, shown in a SignDialog and stored on the server, and the totals add up to 2, 4
 * and then 6. The detail screen is built through its own ActivityController. The Weibo path can
 * then deliver its returning intent to that same screen with newIntent.
 */
package com.cydelix.moe.posts;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.widget.SignDialog;
import com.cydelix.moe.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends PostsCase {

    /**
     * The screen under test, set by the test before shareTo and rewarded are called.
     */
    private PostsDetailActivity detail;

    /** More -> share -> the platform's entry in the ShareDialog. */
    private void shareTo(int platform) {
        // platform is the view id of the entry in the dialog that opens after choosing share.
        more(detail, R.id.tv_detail_more_share);
        ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The SignDialog of the share reward shows, and the server holds the points. */
    private void rewarded(final String uid, final int points) {
        waitFor(new Condition() {
            public boolean holds() {
                // Checks the dialog type, that it is showing and the server total together, since
                // the reward arrives after a request.
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof SignDialog && d.isShowing() && server.points(uid) == points;
            }
        });
        Dialog sign = ShadowDialog.getLatestDialog();
        assertEquals("分享成功", ((TextView) sign.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("+2萌点", ((TextView) sign.findViewById(R.id.tv_change_point)).getText().toString());
        assertEquals("萌点：" + points, ((TextView) sign.findViewById(R.id.tv_point)).getText().toString());
        // Dismissed so that the next share's SignDialog becomes the latest dialog.
        sign.dismiss();
    }

    @Test
    public void shareToQqWeChatAndWeiboEarnsPoints() throws Exception {
        String uid = loginNewUser().getString("uid");
        newPost("Share me");
        MainScrollableActivity home = home();
        row(home.findViewById(R.id.rv_posts), 0).performClick();
        ActivityController<PostsDetailActivity> screen = Robolectric.buildActivity(PostsDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        detail = screen.get();

        shareTo(R.id.ly_share_qq);
        rewarded(uid, 2);

        shareTo(R.id.ly_share_weichat);
        // The WeChat share starts WXEntryActivity, which is brought up here before the reward is
        // checked.
        next(detail, WXEntryActivity.class);
        rewarded(uid, 4);

        shareTo(R.id.ly_share_sina_weibo);
        // The Weibo share starts the detail activity again. That intent is then passed to the
        // existing screen through newIntent.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostsDetailActivity.class.getName(), back.getComponent().getClassName());
        screen.newIntent(back);
        rewarded(uid, 6);
    }
}
