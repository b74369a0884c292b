/*
 * Tests the conversation list opened from the drawer. It covers the new-message dot, the relative
 * time of the newest notice, paging to a second page, edit mode with single selection, select-all
 * toggling and deletion, and whether paging survives failed loads. Each deletion is checked
 * against the server's full conversation list as well as against the rows on screen.
 */
package com.cydelix.moe.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyMsgActivity;
import com.cydelix.moe.ui.model.MyMsgModel;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;

import org.json.JSONObject;
import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyMsgTest extends Social {

    @Test
    public void conversationsRedDotEditSelectSelectAllAndDelete() throws Exception {
        final JSONObject me = loginNewUser();
        // eight older conversations: the oldest lands on the second page
        String name = null;
        // Eight senders, then a, b and c, make eleven conversations. The first sender is the
        // oldest and, with ten per page, the only one on page 2.
        for (int i = 0; i < 8; i++) {
            JSONObject old = new JSONObject(server.addUser(newPhone(), "pw1234"));
            as(old, "userInfo.sendUserMessage", "to_uid", me.getString("uid"), "content", "old " + i);
            name = name == null ? old.getString("username") : name;
        }
        final String oldest = name;
        final JSONObject a = new JSONObject(server.addUser(newPhone(), "pw1234"));
        final JSONObject b = new JSONObject(server.addUser(newPhone(), "pw1234"));
        final JSONObject c = new JSONObject(server.addUser(newPhone(), "pw1234"));
        as(a, "userInfo.sendUserMessage", "to_uid", me.getString("uid"), "content", "hi from a");
        as(me, "userInfo.sendUserMessage", "to_uid", b.getString("uid"), "content", "hi b");
        as(c, "userInfo.sendUserMessage", "to_uid", me.getString("uid"), "content", "hi from c");

        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_msg);
        final MyMsgActivity msgs = next(home, MyMsgActivity.class);
        final View root = msgs.getWindow().getDecorView();
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return row(root, a.getString("username")) != null && row(root, b.getString("username")) != null
                        && row(root, c.getString("username")) != null && msgs.findViewById(R.id.tv_new_msg_remind).getVisibility() == View.VISIBLE;
            }
        });
        // the newest notice's time, stamped when the server started
        String time = ((TextView) msgs.findViewById(R.id.tv_msg_time)).getText().toString();
        // Accepts either form of the relative time, so the check still passes if the test runs
        // past the first minute.
        assertTrue(time, time.matches("刚刚|\\d+分钟前"));

        // scroll to the end: page 2 loads and the list gets its load-more row; then back to the top
        final RecyclerView rv = list(root);
        waitFor(new Condition() {
            public boolean holds() {
                scrollToEnd(rv);
                return row(root, oldest) != null;
            }
        });
        // Goes back to the top so that a's row is attached again and its checkbox can be tapped.
        rv.scrollToPosition(0);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return row(root, a.getString("username")) != null;
            }
        });

        // edit mode; nothing selected
        find(msgs.findViewById(R.id.title_bar), str(R.string.str_edit)).performClick();
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.layout_user_options).getVisibility());
        // Deleting with nothing selected only shows a toast.
        click(msgs, R.id.tv_delete);
        assertEquals(str(R.string.no_select_when_del_msg), lastToast());

        // select one, delete it
        row(root, a.getString("username")).findViewById(R.id.checkbox_item_edit).performClick();
        click(msgs, R.id.tv_delete);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return row(root, a.getString("username")) == null;
            }
        });
        // Eleven conversations minus a leaves ten on the server.
        assertEquals(10, as(me, "userInfo.userMessageAllList").getJSONArray("list").length());

        // select all (the conversations, not the load-more row); a second tap clears; select all, delete
        click(msgs, R.id.tv_select_all);
        // A second select-all tap clears the selection, which is confirmed by waiting for c's
        // checkbox to be unchecked.
        click(msgs, R.id.tv_select_all);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return !((CheckBox) row(root, c.getString("username")).findViewById(R.id.checkbox_item_edit)).isChecked();
            }
        });
        click(msgs, R.id.tv_select_all);
        click(msgs, R.id.tv_delete);
        // Done once no MyMsgModel remains in the adapter; items of other types, such as the
        // load-more row, may stay.
        waitFor(new Condition() {
            public boolean holds() {
                BaseRecycleAdapter adapter = (BaseRecycleAdapter) rv.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i) instanceof MyMsgModel) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals(0, as(me, "userInfo.userMessageAllList").getJSONArray("list").length());
        // Deleting every conversation leaves edit mode and hides the options bar.
        assertEquals(View.GONE, msgs.findViewById(R.id.layout_user_options).getVisibility());
    }

    @Test
    public void failedLoadMoreAndRefreshEndAndKeepThePaging() throws Exception {
        JSONObject me = loginNewUser();
        // Twelve senders make twelve conversations: ten on page 1 and two on page 2.
        for (int i = 0; i < 12; i++) {
            as(new JSONObject(server.addUser(newPhone(), "pw1234")), "userInfo.sendUserMessage", "to_uid", me.getString("uid"), "content", "m" + i);
        }
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_msg);
        MyMsgActivity msgs = next(home, MyMsgActivity.class);
        final RecyclerView rv = list(msgs.findViewById(R.id.dmrv_msg));
        final PtrFrameLayout ptr = (PtrFrameLayout) msgs.findViewById(R.id.customrecyclerview_ptr);
        waitFor(new Condition() {
            public boolean holds() {
                return rows(rv, MyMsgModel.class) == 10;
            }
        });
        // Lets the first page settle before the failures, so the failed load-more is not mixed up
        // with the initial load.
        settle();
        failedLoadMore(rv);
        failedPull(ptr);
        waitFor(new Condition() {
            public boolean holds() {
                scrollToEnd(rv);
                return rows(rv, MyMsgModel.class) == 12;
            }
        });

        // a failed refresh with both pages shown: load more then asks for page 3, which has nothing
        failedPull(ptr);
        for (int i = 0; i < 3; i++) {
            scrollToEnd(rv);
            settle();
        }
        assertEquals(12, rows(rv, MyMsgModel.class));
    }
}
