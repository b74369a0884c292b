/*
 * Shows a web page in a web view that fills the screen. The target URL and title come from intent
 * extras; the URL is resolved against the API base and loaded with a POST request. Links
 * containing tel: go to the dialer. Both the title bar's back button and the system back key step
 * back through page history before closing the screen.
 */
package com.cydelix.moe.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.webview.ProgressWebView;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.app.DamaiApi;

public class BaseWebViewActivity extends AppCompatActivity {

    /**
     * Extra keys read in onCreate. Senders such as the push click handler fill both.
     */
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_URL = "intent_url";

    private ProgressWebView mWebView;
    private TitleBar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (ProgressWebView) this.findViewById(R.id.id_base_webiew);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 从网络加载，不从缓存
        //H5的数据库缓存功能
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabaseEnabled(true);
        //地理围栏的缓存，需要设置数据库路径
        mWebView.getSettings().setGeolocationEnabled(true);
        // The directory comes from getDir, which creates it when absent.
        mWebView.getSettings().setGeolocationDatabasePath(dir);

        mWebView.getSettings().setDomStorageEnabled(true); // 设置可以支持localStorage

        mWebView.getSettings().setJavaScriptEnabled(true);
        // 支持viewport meta标签
        mWebView.getSettings().setUseWideViewPort(true);
        // 设置WebView是否可以由JS自动打开窗口
        // 该属性必须被设置为true被Javascript中的window.open()激活。
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // Any URL containing tel: anywhere, not only at its start, goes to the dialer.
                // Returning true stops the web view from loading it, while other URLs return false
                // and load in place.
                if (url != null && url.indexOf("tel:") >= 0) {
                    Uri num = Uri.parse(url);
                    Intent relDial = new Intent(Intent.ACTION_DIAL, num);
                    startActivity(relDial);
                    ret = true;
                }
                return ret;
            }

        });

        Intent intent = getIntent();
        String url = "";
        String title = "";
        if (intent != null) {
            url = intent.getStringExtra(INTENT_URL);
            title = intent.getStringExtra(INTENT_TITLE);
        }
        getDataFromNet(url);

        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(title);
        // Same behaviour as onBackPressed: go back in page history when possible, otherwise finish
        // the screen.
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }

    private void getDataFromNet(String url) {
        // 以POST方式加载页面，请求体为 uid=...&token=...
        url = DamaiApi.getRequestUrl(url);
        String uid = "";
        String token = "";
        StringBuilder builder = new StringBuilder();
        builder.append("uid=").append(uid).append("&")
                .append("token=").append(token);
        // The body is encoded with the platform default charset before postUrl sends it.
        byte[] postData = builder.toString().getBytes();
        mWebView.postUrl(url, postData);
    }

    @Override
    protected void onDestroy() {
        // The web view is stopped and emptied before destroy, and destroyed before
        // super.onDestroy, so no page keeps loading after the screen goes away.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
