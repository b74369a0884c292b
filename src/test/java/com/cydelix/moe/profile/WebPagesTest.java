/*
 * Checks the app's web pages without loading them: the PostedWebView shadow, applied to every
 * WebView in this class, records the URL given to postUrl. assertPage takes the web screen that a
 * click started, reads its title from the title bar and compares the recorded URL. One test opens
 * the user terms, about-us and point rules pages. The other calls the page's chrome client and
 * download listener directly for a location prompt, a full-screen request and a download that no
 * installed app can open.
 */
package com.cydelix.moe.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseWebViewActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.MyMoeActivity;
import com.cydelix.moe.ui.activity.RegisterActivity;
import com.cydelix.moe.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WebPagesTest.PostedWebView.class)
public class WebPagesTest extends ProfileCase {

    /** Records the page a WebView is asked to load by POST. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Null until the screen posts a page.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Only the URL is kept; the post body is dropped and no page is loaded.
            posted = url;
        }
    }

    private static void assertPage(Activity from, String title, String page) {
        BaseWebViewActivity web = next(from, BaseWebViewActivity.class);
        ViewGroup bar = (ViewGroup) web.findViewById(R.id.title_bar);
        // Child 1 of the title bar holds the title text.
        assertEquals(title, ((TextView) bar.getChildAt(1)).getText().toString());
        PostedWebView shadow = Shadow.extract(web.findViewById(R.id.id_base_webiew));
        // Every page is posted to the same base URL with its ac value and _lg_=cn appended.
        assertEquals("http://c.host.example/mengmeng/web/?ct=index&ac=" + page + "&_lg_=cn", shadow.posted);
    }

    @Test
    public void termsAboutUsAndPointRulesOpen() throws Exception {
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_register);
        RegisterActivity register = next(home, RegisterActivity.class);
        click(register, R.id.tv_aup);
        assertPage(register, "用户协议", "userTerm");

        click(home, R.id.tv_leftbar_setting);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.layout_about_us);
        assertPage(settings, "关于我们", "aboutUs");

        login();
        click(home, R.id.tv_leftbar_my_moe);
        MyMoeActivity moe = next(home, MyMoeActivity.class);
        // The point rules open from the my-moe screen's title bar action, which needs the login
        // above.
        action(moe);
        assertPage(moe, "萌点规则", "pointRule");
    }

    @Test
    public void aPageAskingForTheLocationFullScreenOrADownloadNobodyOpensStaysShown() throws Exception {
        MainScrollableActivity home = launch();
        click(home, R.id.tv_leftbar_setting);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.layout_about_us);
        BaseWebViewActivity web = next(settings, BaseWebViewActivity.class);
        PostedWebView page = Shadow.extract(web.findViewById(R.id.id_base_webiew));

        // Starts as true, so the assert fails if the callback is never called as well as when it
        // grants.
        final boolean[] granted = {true};
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://c.host.example",
                new GeolocationPermissions.Callback() {
                    public void invoke(String origin, boolean allow, boolean retain) {
                        granted[0] = allow;
                    }
                });
        assertFalse(granted[0]);

        // A video of the page asks for full screen; this screen gives the page no container for it.
        page.getWebChromeClient().onShowCustomView(new View(web), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
            }
        });
        // The web view stays visible rather than being replaced by the custom view.
        assertEquals(View.VISIBLE, web.findViewById(R.id.id_base_webiew).getVisibility());

        // No app on this device opens the file's link: the page stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A 1024-byte PDF with an empty user agent and content disposition.
        page.getDownloadListener().onDownloadStart("http://c.host.example/files/guide.pdf", "", "", "application/pdf", 1024);
        // The failed start does not finish the screen.
        assertFalse(web.isFinishing());
    }
}
