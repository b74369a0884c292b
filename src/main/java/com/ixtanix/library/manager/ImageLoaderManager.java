/*
 * Wraps the Universal Image Loader singleton behind one shared manager with a fixed set of default
 * display options. Every loadImage overload ends in the five-argument version, which calls
 * displayImage. Overloads that need different placeholders or reset behaviour build a new option
 * set by cloning the defaults, so the shared defaults are never changed. The static delay-load
 * flag is filled from SharedPreferences by attach. The loader must have been initialised with a
 * configuration, which the application does in onCreate, before any display or cache call.
 */
package com.ixtanix.library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixtanix.library.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoaderManager {

    /**
     * SharedPreferences file name and key that attach reads the delay-load flag from.
     */
    public static final String SHARE_PREFER_IMAGE_CONFIG = "share_prefer_image_config";
    public static final String SHARE_PREFER_DELAY_LOAD_IMAGE_KEY = "share_prefer_delay_load_image_key";

    /**
     * Public static so other code can read it. It stays false until attach runs, and stays false
     * if the key was never saved.
     */
    public static boolean sIsDelayLoadImage = false;

    /**
     * Created eagerly when the class loads. Its constructor only fetches the ImageLoader singleton
     * and does not need it to be initialised yet.
     */
    private static ImageLoaderManager mInstances = new ImageLoaderManager();

    private ImageLoader imageLoader = null;

    /**
     * Base options shared by most overloads. The same small default drawable is shown for empty or
     * bad URIs and on failure. Images go to both caches, are downsampled by powers of 2, and are
     * decoded as RGB_565.
     */
    private final DisplayImageOptions options;

    public ImageLoaderManager() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_image_default_little) //  设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_image_default_little)//  设置图片加载/解码过程中错误时候显示的图片
                .resetViewBeforeLoading(false)  // default
                .cacheInMemory(true)
                .cacheOnDisk(true) // 缓存到本地
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The field starts as null, so this branch runs on every construction and stores the
        // library's singleton.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
    }

    public static ImageLoaderManager getInstances() {
        return mInstances;
    }

    /**
     * Reads the flag with MODE_PRIVATE, defaulting to false when the key is absent.
     */
    public void attach(Context context) {
        sIsDelayLoadImage = context.getSharedPreferences(SHARE_PREFER_IMAGE_CONFIG, Context.MODE_PRIVATE).getBoolean(SHARE_PREFER_DELAY_LOAD_IMAGE_KEY, false);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    //清空缓存
    public void clearCache() {
        // Clears both caches for every image the loader holds, not just images loaded through this
        // manager.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    public void loadImage(String imageUrl, ImageView imageView) {
        // Uses a copy of the default options and no listeners.
        loadImage(imageUrl, imageView, null, null);
    }

    public void loadImage(String imageUrl, ImageView imageView,
                          ImageLoadingListener loadListener) {
        loadImage(imageUrl, imageView, loadListener, null);
    }

    /**
     * Uses imageResId as the loading, failure and empty-URI placeholder, and clears the view
     * before loading. For example, passing an avatar drawable shows it while fetching and keeps it
     * if the URL is empty.
     */
    public void loadImage(String imageUrl, ImageView imageView, int imageResId) {
        DisplayImageOptions tmp_option = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(imageResId)
                .showImageOnFail(imageResId)
                .showImageForEmptyUri(imageResId)
                .build();
        loadImage(imageUrl, imageView, null, null, tmp_option);
    }

    /**
     * Same as the overload above, but the caller chooses whether the view is cleared before
     * loading. Passing false keeps the old image visible until the new one arrives.
     */
    public void loadImage(String imageUrl, ImageView imageView, int imageResId, boolean resetViewBeforeLoading) {
        DisplayImageOptions tmp_option = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .resetViewBeforeLoading(resetViewBeforeLoading)
                .showImageOnLoading(imageResId)
                .showImageOnFail(imageResId)
                .showImageForEmptyUri(imageResId)
                .build();
        loadImage(imageUrl, imageView, null, null, tmp_option);
    }

    /**
     * Builds options from scratch rather than cloning the defaults. Memory and disk caching are
     * off, and the default drawable is also shown while loading.
     */
    public void loadImageNoCache(String imageUrl, ImageView imageView) {
        DisplayImageOptions tmp_option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_image_default_little) //  设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_image_default_little)//  设置图片加载/解码过程中错误时候显示的图片
                .showImageOnLoading(R.drawable.icon_image_default_little)
                .resetViewBeforeLoading(false)  // default
                .cacheInMemory(false) // default
                .cacheOnDisk(false) // default
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
                ;
        // Wipes every cached image for the whole app before this one load, so other views will
        // refetch their images as well.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        loadImage(imageUrl, imageView, null, null, tmp_option);
    }

    public void loadImage(String imageUrl,
                          ImageView imageView, ImageLoadingProgressListener loadingProgressListener) {
        // Passes null for the load listener and keeps only the progress listener.
        loadImage(imageUrl, imageView, null, loadingProgressListener);
    }

    public void loadImage(String imageUrl,
                          ImageView imageView,
                          ImageLoadingListener loadListener,
                          ImageLoadingProgressListener loadingProgressListener) {
        // Clones the defaults unchanged, so the display call gets its own option object.
        DisplayImageOptions tmp_option = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .build();
        loadImage(imageUrl, imageView, loadListener,
                loadingProgressListener, tmp_option);
    }

    public void loadImage(String imageUrl,
                          ImageView imageView,
                          ImageLoadingListener loadListener,
                          ImageLoadingProgressListener loadingProgressListener, DisplayImageOptions displayImageOptions) {
        // Either listener may be null. The options decide placeholders, caching and scaling for
        // this single call.
        imageLoader.displayImage(imageUrl, imageView,
                displayImageOptions, loadListener,
                loadingProgressListener);
    }
}
