/*
 * Application subclass that sets up app-wide services once per process, in a fixed order inside
 * onCreate. It stores the application context in a static field, initialises Toaster, configures
 * the shared OkHttpUtils client, and configures and initialises the Universal Image Loader
 * singleton. ImageLoaderManager is attached only after that setup, and the share library is
 * configured from string resources. onTerminate releases Toaster.
 */
package com.ixtanix.library;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.TDevice;
import com.ixtanix.library.utils.share.RefineitShare;
import com.ixtanix.library.utils.share.RefineitShareConfiguration;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DamaiLibraryApplication extends Application {
    /**
     * Static application context. It stays null until onCreate runs and is then shared
     * process-wide through getContext.
     */
    private static Context context;

    public static final int PAGE_SIZE = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so anything reached from the later init calls can already use getContext.
        context = getApplicationContext();

        Toaster.init(getApplicationContext(), R.layout.view_toast, android.R.id.message);

        initOkHttpUtils();

        // Must run before the ImageLoaderManager call below. That manager's display calls go
        // through ImageLoader.getInstance(), which only works once init has been given a
        // configuration.
        initImageLoader(getApplicationContext());

        // Loads the saved delay-load image flag from SharedPreferences into ImageLoaderManager's
        // static field.
        ImageLoaderManager.getInstances().attach(getApplicationContext());

        initRefineitShare(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Toaster.destroy();
    }

    private void initOkHttpUtils() {

        // Tags debug logging as "OkHttpUtils" and sets the connect timeout to 100000 ms, which is
        // 100 seconds.
        OkHttpUtils.getInstance().debug("OkHttpUtils").setConnectTimeout(100000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setCertificates();
    }

    public static Context getContext() {
        return context;
    }

    private void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. Only one size of each image is
        // kept in memory. LIFO order loads the most recently requested images first, which helps
        // when list rows scroll past quickly.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().writeDebugLogs()
                        .imageDownloader(new BaseImageDownloader(context, 5000, 30000)) // connectTimeout
                        // (5 s), readTimeout (30 s)超时时间
                        .tasksProcessingOrder(QueueProcessingType.LIFO);
        // A size-unlimited disk cache under external storage /Meo/dataCache is set only when an SD
        // card is reported. Otherwise the library's default disk cache is used.
        if (TDevice.isExistSDCard()) {
            String cachePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Meo/dataCache";
            config.diskCache(new UnlimitedDiskCache(new File(cachePath)));
        }

        ImageLoaderConfiguration imageLoaderConf = config.build();

        // Initialises the process-wide ImageLoader singleton that ImageLoaderManager wraps.
        ImageLoader.getInstance().init(imageLoaderConf);
    }

    private void initRefineitShare(Context context) {
        // QQ is given only an app id with an empty second value. WeChat and Weibo each take an id
        // and a secret from string resources.
        RefineitShareConfiguration refineitShareConfiguration = new RefineitShareConfiguration.Builder(context).configQQ(context.getResources().getString(R.string.appid_qq), "")
                .configWeChat(context.getResources().getString(R.string.appid_wechat), context.getResources().getString(R.string.appsecret_wechat))
                .configSina(context.getResources().getString(R.string.appkey_weibo), context.getResources().getString(R.string.appsecret_weibo))
                .build();
        RefineitShare.getInstance().init(refineitShareConfiguration);
    }
}
