/*
 * Tests replies under a comment. The comment shows three of its four replies until "expand more"
 * loads all of them. Replies are then sent through the CommentDialog, first to the comment itself
 * and then to one of its replies. Row 1 of the detail list is the comment, and it is looked up
 * again after each change because the list may rebind it to a new view. The server's child list
 * confirms each reply's to_uid.
 */
package com.cydelix.moe.posts;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.PostsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class ReplyTest extends PostsCase {

    /**
     * Builds the reply adapter's view for position i afresh instead of reading an on-screen child,
     * so any position can be read.
     */
    private static String replyText(ListView replies, int i) {
        return ((TextView) replies.getAdapter().getView(i, null, replies).findViewById(R.id.tv_content_comment_reply)).getText().toString();
    }

    /** Types into the open CommentDialog and sends; waits until the list's comment has n replies. */
    private static ListView send(PostsDetailActivity detail, String text, final int n) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_comment_content)).setText(text);
        dialog.findViewById(R.id.tv_comemnt_dialog_send).performClick();
        final View list = detail.findViewById(R.id.dmrv_posts_detail);
        waitFor(new Condition() {
            public boolean holds() {
                return ((ListView) row(list, 1).findViewById(R.id.lv_comment_reply)).getAdapter().getCount() == n;
            }
        });
        return (ListView) row(list, 1).findViewById(R.id.lv_comment_reply);
    }

    @Test
    public void replyToCommentAndToReplyAfterExpandingMore() throws Exception {
        String id = newPost("Thread");
        JSONObject bob = new JSONObject(server.addUser(newPhone(), "pw1234"));
        // The post_id in the server's answer identifies the comment: the replies are saved under
        // it, and cms.commentChild lists them by it.
        JSONObject floor = new JSONObject(server.call("cms.saveComment", "uid", bob.getString("uid"), "token",
                bob.getString("token"), "post_id", id, "content", "Floor")).getJSONObject("data").getJSONObject("comment");
        for (int i = 1; i <= 4; i++) {
            server.call("cms.saveComment", "uid", bob.getString("uid"), "token", bob.getString("token"),
                    "post_id", floor.getString("post_id"), "content", "r" + i);
        }
        JSONObject me = loginNewUser();
        PostsDetailActivity detail = openNewest();
        waitRows(detail.findViewById(R.id.dmrv_posts_detail), 2);
        View comment = row(detail.findViewById(R.id.dmrv_posts_detail), 1);
        // Four replies were seeded, but only three show before expanding.
        assertEquals(3, ((ListView) comment.findViewById(R.id.lv_comment_reply)).getAdapter().getCount());
        comment.findViewById(R.id.tv_expand_more).performClick();
        final View list = detail.findViewById(R.id.dmrv_posts_detail);
        waitFor(new Condition() {
            public boolean holds() {
                return ((ListView) row(list, 1).findViewById(R.id.lv_comment_reply)).getAdapter().getCount() == 4;
            }
        });
        comment = row(list, 1);
        ListView shown = (ListView) comment.findViewById(R.id.lv_comment_reply);
        for (int i = 0; i < 4; i++) {
            assertEquals(bob.getString("username") + " : r" + (i + 1), replyText(shown, i));
        }
        // Once every reply is shown, the expand control is hidden.
        assertEquals(View.GONE, comment.findViewById(R.id.tv_expand_more).getVisibility());

        comment.performClick();
        shown = send(detail, "to the floor", 5);
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.tv_content_comment_reply).performClick();
        // Tapping a reply opens the dialog addressed to that reply's author.
        assertEquals("回复“" + bob.getString("username") + "”",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_comemnt_dialog_title)).getText().toString());
        shown = send(detail, "to bob", 6);
        // The sixth reply names the sender first, then the user being replied to.
        assertEquals(me.getString("username") + " 回复 " + bob.getString("username") + " : to bob", replyText(shown, 5));
        JSONArray more = new JSONObject(server.call("cms.commentChild", "post_id", floor.getString("post_id")))
                .getJSONObject("data").getJSONArray("list");
        // A reply to the comment itself is stored with to_uid 0. The reply to bob's reply stores
        // bob's uid.
        assertEquals("to the floor|0", more.getJSONObject(1).getString("content") + "|" + more.getJSONObject(1).getString("to_uid"));
        assertEquals("to bob|" + bob.getString("uid"), more.getJSONObject(2).getString("content") + "|" + more.getJSONObject(2).getString("to_uid"));
    }
}
