/*
 * Reads an asset file as UTF-8 text and returns an empty string on any failure, so a missing file
 * looks the same as an empty one.
 */
package com.ixtanix.library.utils;

import android.content.Context;

public class AssetsUtils {

    /**
     * 获取assets下的文件字符string
     */
    public static String readText(Context context, String fileName) {
        String result = "";
        try {
            result = ConvertUtils.toString(context.getAssets().open(fileName));
        } catch (Exception e) {

        }
        return result;
    }
}
