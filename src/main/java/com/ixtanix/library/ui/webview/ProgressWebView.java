/*
 * Extends WebView with a thin progress bar laid over its top edge, fed by the load progress its
 * chrome client receives and hidden shortly after loading ends. The same client hands full-screen
 * video to a FrameLayout supplied through setFullView, hiding the WebView meanwhile and restoring
 * it on exit, forwards page titles to an optional listener and refuses location requests.
 * Downloads are handed to other apps as ACTION_VIEW intents.
 */
package com.ixtanix.library.ui.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class ProgressWebView extends WebView {
    private CustomProgressBar progressBar;
    /**
     * Non-null only while a full-screen video view sits in video_fullView; together with the saved
     * callback it links onShowCustomView to onHideCustomView.
     */
    private View xCustomView;
    private FrameLayout video_fullView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private Context mContext;
    /**
     * Only gates re-showing the bar during loading; the hide after completion runs either way.
     */
    private boolean enableProgressBar = true;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };
    private OnTitleListener mTitleListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context) {
        super(context, null);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setFullView(FrameLayout video_fullView) {
        this.video_fullView = video_fullView;
    }

    public interface OnTitleListener{
        void setTitle(String title);
    }

    public void setOnTitleListener(OnTitleListener listener) {
        this.mTitleListener = listener;
    }

    /**
     * Run by every constructor; the bar starts at 5 so a sliver shows before the first progress
     * callback arrives.
     */
    private void init(Context context) {
        mContext = context;
        progressBar = new CustomProgressBar(context);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setProgress(5);
        addView(progressBar);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus on each touch while returning false leaves the event to the
                // WebView's normal handling.
                ProgressWebView.this.requestFocus();
                return false;
            }
        });

        setWebChromeClient(new ProgressWebChromeClient(context));
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // when no app handles the link the exception is caught and the download is
                // dropped.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (mContext != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app on the device opens this link
                    }
                }
            }
        });
    }

    public void enableProgressBar(boolean isEnable) {
        enableProgressBar = isEnable;
        progressBar.setVisibility(isEnable ? VISIBLE : GONE);
    }

    public class ProgressWebChromeClient extends WebChromeClient {

        public ProgressWebChromeClient(Context context){
        }

        //播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Without a full-screen container (setFullView) the video stays in the page.
            if (video_fullView == null) {
                callback.onCustomViewHidden();
                return;
            }

            setVisibility(View.INVISIBLE);

            // A second full-screen request while one is showing is turned down the same way; the
            // WebView stays invisible because the first video is still up.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
                video_fullView.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                video_fullView.setVisibility(View.VISIBLE);
        }

        //视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            // Returns when no video is showing; otherwise the steps below undo onShowCustomView:
            // remove the video view, hide the container, notify the saved callback, then show the
            // WebView again.
            if (xCustomView == null)
                return;

            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();

            setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(mTitleListener != null) {
                mTitleListener.setTitle(title);
            }
            super.onReceivedTitle(view, title);
        }

        /**
         * 网页请求定位时不授予权限（不保留）
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Passing false for retain means the denial is not remembered for the origin.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgressBar(newProgress);

            super.onProgressChanged(view, newProgress);
        }
    }

    public void updateProgressBar(int newProgress) {
        // At 100 the bar fills and runnable hides it 200 ms later via a Handler on the calling
        // thread's looper; below 100 the bar is shown again if enabled, so a new page load after a
        // hide brings it back.
        if (newProgress == 100) {
            progressBar.setProgress(100);
            new Handler().postDelayed(runnable, 200);
        } else {
            if (enableProgressBar && progressBar.getVisibility() == GONE)
                progressBar.setVisibility(VISIBLE);
        }
        progressBar.setProgress(newProgress);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView is an AbsoluteLayout, so the bar's layout params carry x and y; setting them to
        // the scroll offsets keeps the bar at the top of the visible area instead of letting it
        // scroll away with the page.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
