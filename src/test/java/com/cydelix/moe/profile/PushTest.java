/*
 * Passes notification clicks to the push agent's click handler and checks where they lead:
 * url_type 1 opens a web page with the notification's title and url, and url_type 2 opens the post
 * named by post_id. The post is created for a fresh user directly on the server. The home screen
 * is launched first, so next can take the screens the clicks start from it.
 */
package com.cydelix.moe.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseWebViewActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class PushTest extends ProfileCase {

    private static void clickNotification(String... extra) {
        Map<String, String> map = new HashMap<>();
        // Arguments come in key, value pairs; an odd count reads past the end and throws.
        for (int i = 0; i < extra.length; i += 2) {
            map.put(extra[i], extra[i + 1]);
        }
        Context app = RuntimeEnvironment.getApplication();
        // dealWithCustomAction runs with a UMessage carrying these extras, as it would for a
        // tapped notification.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, new UMessage(map));
    }

    @Test
    public void notificationOpensWebPageOrPost() throws Exception {
        String uid = new JSONObject(server.addUser(newPhone(), "secret1")).getString("uid");
        String postId = server.addPost(uid, "2", "Pushed post", "news");
        MainScrollableActivity home = launch();

        clickNotification("url_type", "1", "url", "http://c.host.example/mengmeng/web/?ct=index&ac=event", "title", "Event");
        BaseWebViewActivity web = next(home, BaseWebViewActivity.class);
        assertEquals("Event", web.getIntent().getStringExtra(BaseWebViewActivity.INTENT_TITLE));
        assertEquals("http://c.host.example/mengmeng/web/?ct=index&ac=event", web.getIntent().getStringExtra(BaseWebViewActivity.INTENT_URL));

        clickNotification("url_type", "2", "post_id", postId);
        final PostsDetailActivity detail = next(home, PostsDetailActivity.class);
        final View rows = detail.findViewById(R.id.dmrv_posts_detail);
        // Each poll measures and lays out the detail list so that the title row is bound once the
        // post loads; until then the title view is not found.
        waitFor(new Condition() {
            public boolean holds() {
                rows.measure(0, 0);
                rows.layout(0, 0, 480, 1600);
                TextView title = (TextView) detail.findViewById(R.id.tv_posts_title);
                return title != null && title.getText().toString().equals("Pushed post");
            }
        });
    }
}
