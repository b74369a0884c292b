/*
 * Two Robolectric tests walk from the home screen through the message center into the system
 * message list. Both log in a new user, launch home, click the left bar's message entry, then
 * click the message header container; each next call waits for the activity that the previous
 * screen started. The first test checks that the new-message reminder shows and then hides once
 * the list opens, that the count saved locally equals the server's total, and that two titled rows
 * show their bodies. The second test pulls to refresh with the server down and checks that an
 * already loaded row stays.
 */
package com.cydelix.moe.social;

import android.content.Context;
import android.view.View;

import com.cydelix.moe.R;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyMsgActivity;
import com.cydelix.moe.ui.activity.SystemMsgActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SystemMsgTest extends Social {

    @Test
    public void systemMessagesListAndRedDotGoes() throws Exception {
        loginNewUser();
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_msg);
        final MyMsgActivity msgs = next(home, MyMsgActivity.class);
        // Waits until the reminder is visible, so the later GONE check proves that opening the
        // list hid it.
        waitFor(new Condition() {
            public boolean holds() {
                View dot = msgs.findViewById(R.id.tv_new_msg_remind);
                return dot != null && dot.getVisibility() == View.VISIBLE;
            }
        });
        msgs.findViewById(R.id.layout_header_my_msg_container).performClick();
        final SystemMsgActivity system = next(msgs, SystemMsgActivity.class);
        final View root = system.getWindow().getDecorView();
        waitFor(new Condition() {
            public boolean holds() {
                // Reads the view from the message center, which stays alive under the system list;
                // the first wait already proved the view exists.
                return msgs.findViewById(R.id.tv_new_msg_remind).getVisibility() == View.GONE;
            }
        });
        // The saved count defaults to 0 when absent, so it must have been written with the
        // server's data.total.
        int total = new JSONObject(server.call("userInfo.systemMessageTotal")).getJSONObject("data").getInt("total");
        assertEquals(total, system.getSharedPreferences(Constants.SP_FILE_MSG, Context.MODE_PRIVATE).getInt(Constants.SYSTEM_MSG_TOTAL, 0));
        assertNotNull(find(system.findViewById(R.id.title_bar), str(R.string.system_msg)));
        // row climbs from the title's TextView up to its list row, so the body must sit in the
        // same row as the title.
        assertNotNull(find(row(root, "Rules"), "Be kind and post in the right category."));
        assertNotNull(find(row(root, "Welcome"), "Welcome to the community."));
    }

    @Test
    public void failedRefreshClosesItsHeader() throws Exception {
        loginNewUser();
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_msg);
        final MyMsgActivity msgs = next(home, MyMsgActivity.class);
        msgs.findViewById(R.id.layout_header_my_msg_container).performClick();
        final SystemMsgActivity system = next(msgs, SystemMsgActivity.class);
        // Waits for the first load, so the failed pull acts on a filled list.
        waitFor(new Condition() {
            public boolean holds() {
                return row(system.getWindow().getDecorView(), "Welcome") != null;
            }
        });
        failedPull(system.findViewById(R.id.customrecyclerview_ptr));
        // failedPull returns only after the refresh has ended, so this checks the list after the
        // failure, not during it.
        assertNotNull(row(system.getWindow().getDecorView(), "Welcome"));
    }
}
