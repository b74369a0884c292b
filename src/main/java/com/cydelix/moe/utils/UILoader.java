package com.cydelix.moe.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ixtanix.library.manager.ImageLoaderManager;

import cn.lightsky.infiniteindicator.ImageLoader;

/**
 * Loads the banner pages' images (their URLs) through the library's image loader.
 */
public class UILoader implements ImageLoader {

    @Override
    public void load(Context context, ImageView targetView, Object res) {
        ImageLoaderManager.getInstances().loadImage((String) res, targetView);
    }
}
