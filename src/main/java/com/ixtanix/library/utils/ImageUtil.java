/*
 * Moves images between app resources, the app's external files folder and Android media uris. The
 * png name is built in one place, imageFile, so the path returned by getImagePathFromFileName
 * always matches what copyDrawImageToSD wrote for the same name.
 */
package com.ixtanix.library.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static File imageFile(Context context, String name) {
        // With a null type, getExternalFilesDir is the app's own top-level external folder, and
        // ".png" is added to every name.
        return new File(context.getExternalFilesDir(null), name + ".png");
    }

    /** Saves the drawable resource as a png named after name, see getImagePathFromFileName. */
    public static void copyDrawImageToSD(Context context, int resId, String name) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // decodeResource returns null when the resource is not a decodable bitmap, and then
        // nothing is written.
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile(context, name));
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getImagePathFromFileName(Context context, String name) {
        return imageFile(context, name).getAbsolutePath();
    }

    /** The path of a file:// uri; null for other uris. */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** The file path of a media content uri, read from its DATA column. */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read; a query with no rows yields null, the same as a null cursor.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
