/*
 * Drives the chat screen end to end against the server held by the Social base. Each test creates
 * a fresh logged-in user and a friend and seeds messages on the server through as(...). It then
 * opens ChatActivity through the app's own navigation and checks both what the chat list shows and
 * what the server stored. The me and friend fields are shared by the helpers, so openChat or
 * openNewChat must run before conversation() or any assertion that reads them. Waits are written
 * as conditions on the list contents because loads finish asynchronously.
 */
package com.cydelix.moe.social;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.ui.activity.ChatActivity;
import com.cydelix.moe.ui.activity.HomePageActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyMsgActivity;
import com.cydelix.moe.ui.model.MyMsgModel;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends Social {

    /**
     * Set by openChat or openNewChat for the current test and null until one of them runs.
     */
    private JSONObject me, friend;

    /** My messages (drawer) -> the conversation with a friend who sent me n messages. */
    private ChatActivity openChat(int n) throws Exception {
        me = loginNewUser();
        friend = new JSONObject(server.addUser(newPhone(), "pw1234"));
        // The friend sends m1..mn in order before the app starts, so m{n} is the newest message;
        // with n=12 the first page shows only m3..m12.
        for (int i = 1; i <= n; i++) {
            as(friend, "userInfo.sendUserMessage", "to_uid", me.getString("uid"), "content", "m" + i);
        }
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_my_msg);
        final MyMsgActivity msgs = next(home, MyMsgActivity.class);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // The drawer's message list loads asynchronously, so the test waits for the
                // friend's conversation row before clicking it.
                return row(msgs.getWindow().getDecorView(), friend.getString("username")) != null;
            }
        });
        row(msgs.getWindow().getDecorView(), friend.getString("username")).performClick();
        return next(msgs, ChatActivity.class);
    }

    private JSONArray conversation() throws Exception {
        // Reads the friend's side of the thread straight from the server, starting at last_id 0,
        // so assertions check what was stored and not only what the UI shows.
        return as(friend, "userInfo.userMessageList", "to_uid", me.getString("uid"), "last_id", "0").getJSONArray("list");
    }

    /** The texts the chat list holds, top to bottom. */
    private static String shown(ChatActivity chat) {
        // Reads the adapter's models rather than the attached views, so messages scrolled off
        // screen still count; every item is cast to MyMsgModel.
        BaseRecycleAdapter adapter = (BaseRecycleAdapter) list(chat.findViewById(R.id.dmrv_chat)).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            b.append(((MyMsgModel) adapter.getItem(i)).getContent()).append(' ');
        }
        // Items are joined with spaces and the trailing space is trimmed, giving for example "m3
        // m4 ... m12"; an empty adapter yields "".
        return b.toString().trim();
    }

    @Test
    public void conversationOlderMessagesOnPullAndSend() throws Exception {
        final ChatActivity chat = openChat(12);
        waitFor(new Condition() {
            public boolean holds() {
                // Twelve messages with ten per page: the first load shows the newest ten, m3
                // through m12, with the oldest at the top.
                return shown(chat).equals("m3 m4 m5 m6 m7 m8 m9 m10 m11 m12");
            }
        });
        assertNotNull(find(chat.findViewById(R.id.title_bar), friend.getString("username")));
        assertNotNull(find(chat.getWindow().getDecorView(), "m12"));

        // A pull at the top loads the older page and puts m1 and m2 ahead of m3.
        pullDown(chat.findViewById(R.id.customrecyclerview_ptr), new Condition() {
            public boolean holds() {
                return shown(chat).startsWith("m1 m2 m3 ");
            }
        });

        type(chat, R.id.tv_msg_input, "hello");
        click(chat, R.id.tv_msg_send);
        waitFor(new Condition() {
            public boolean holds() {
                // The sent text is appended at the bottom after m12, and the input box is expected
                // to be empty afterwards.
                return shown(chat).endsWith("m12 hello");
            }
        });
        assertEquals("", ((TextView) chat.findViewById(R.id.tv_msg_input)).getText().toString());
        JSONArray list = conversation();
        // The last stored message is the one just sent, and its uid is mine, which marks me as the
        // sender.
        assertEquals("hello", list.getJSONObject(list.length() - 1).getString("content"));
        assertEquals(me.getString("uid"), list.getJSONObject(list.length() - 1).getString("uid"));
    }

    /** A friend's post on home -> their home page -> message them: a new conversation (its first page is empty). */
    private ChatActivity openNewChat() throws Exception {
        me = loginNewUser();
        friend = new JSONObject(server.addUser(newPhone(), "pw1234"));
        // The uid in the title makes this post's row unique in the home feed.
        final String title = "Post of " + friend.getString("uid");
        server.addPost(friend.getString("uid"), "1", title, "hi");
        final MainScrollableActivity home = launch();
        waitFor(new Condition() {
            public boolean holds() {
                return row(home.findViewById(R.id.rv_posts), title) != null;
            }
        });
        // The tap goes to the post's avatar, not the row, because the avatar is what leads to the
        // author's home page.
        row(home.findViewById(R.id.rv_posts), title).findViewById(R.id.civ_avatar).performClick();
        final HomePageActivity page = next(home, HomePageActivity.class);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return find(page.getWindow().getDecorView(), friend.getString("username")) != null;
            }
        });
        click(page, R.id.tv_send_direct_messages);
        return next(page, ChatActivity.class);
    }

    @Test
    public void newConversationEmptyRefusedSendAndPull() throws Exception {
        final ChatActivity chat = openNewChat();
        // Lets the new conversation's empty first page finish loading before anything is sent.
        settle();
        type(chat, R.id.tv_msg_input, "");
        click(chat, R.id.tv_msg_send);
        // An empty input is refused locally with this toast, and the zero-length conversation
        // shows that nothing reached the server.
        assertEquals("消息不能为空", lastToast());
        assertEquals(0, conversation().length());

        for (final String text : new String[] {"me1", "me2"}) {
            type(chat, R.id.tv_msg_input, text);
            click(chat, R.id.tv_msg_send);
            waitFor(new Condition() {
                public boolean holds() {
                    // Each send is awaited before the next one, so me1 and me2 arrive in that
                    // order.
                    return shown(chat).endsWith(text);
                }
            });
        }
        // The reply is sent on the server outside the app, so only a pull can bring it into the
        // list.
        as(friend, "userInfo.sendUserMessage", "to_uid", me.getString("uid"), "content", "reply");
        // a pull while nothing older is known reloads the newest page: each message once
        pullDown(chat.findViewById(R.id.customrecyclerview_ptr), new Condition() {
            public boolean holds() {
                return shown(chat).contains("reply");
            }
        });
        // The exact string requires the reloaded page to replace the shown messages; appending it
        // would repeat me1 and me2.
        assertEquals("me1 me2 reply", shown(chat));
    }

    @Test
    public void failedPullClosesItsHeaderAndALaterPullLoadsOlder() throws Exception {
        final ChatActivity chat = openChat(12);
        waitFor(new Condition() {
            public boolean holds() {
                return shown(chat).startsWith("m3 ");
            }
        });
        final PtrFrameLayout ptr = (PtrFrameLayout) chat.findViewById(R.id.customrecyclerview_ptr);
        // A pull that fails while offline shows the no-internet toast. The next pull must still
        // load m1 and m2, so the failure has to end the refresh.
        failedPull(ptr);
        assertEquals(str(R.string.tip_no_internet), lastToast());
        pullDown(ptr, new Condition() {
            public boolean holds() {
                return shown(chat).startsWith("m1 m2 m3 ");
            }
        });
    }

    @Test
    public void sendWhileOfflineKeepsTheTypedText() throws Exception {
        final ChatActivity chat = openChat(1);
        settle();
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app treat itself as offline; the original info is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(chat, R.id.tv_msg_input, "draft");
        click(chat, R.id.tv_msg_send);
        settle();
        // The offline send leaves the typed draft in the input so it can be sent again.
        assertEquals("draft", ((TextView) chat.findViewById(R.id.tv_msg_input)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The same draft is sent again without retyping, now that the network is back.
        click(chat, R.id.tv_msg_send);
        waitFor(new Condition() {
            public boolean holds() {
                return shown(chat).equals("m1 draft");
            }
        });
        assertEquals("", ((TextView) chat.findViewById(R.id.tv_msg_input)).getText().toString());
        // Two messages, m1 and the draft: the offline attempt stored nothing.
        assertEquals(2, conversation().length());
    }
}
