/*
 * Compresses one image in two decode passes. The first pass reads only the bounds, and the second
 * decodes with a power-of-two sample size chosen from them. An exact scale then brings the longer
 * side down to maxPixel, and the bitmap is written to a new file in the output directory whose
 * absolute path is returned.
 */
package com.aspsine.photocompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩一张图片：缩放到最长边不超过maxPixel，按格式和质量写入输出目录
 */
public class CompressTask {

    String compress(String path, CompressOptions options) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        int longer = Math.max(opts.outWidth, opts.outHeight);
        if (longer <= 0) {
            throw new IOException("cannot decode " + path);
        }
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = options.config;
        opts.inSampleSize = 1;
        // Doubles while the next sample size would still leave the longer side at or above
        // maxPixel; e.g. 5000 with maxPixel 1280 stops at 2, since 5000/4 is 1250, decoding about
        // 2500.
        while (longer / (opts.inSampleSize * 2) >= options.maxPixel) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // Finishes the reduction exactly: 1280/2500 gives 0.512, and a factor of 1 or more leaves
        // the bitmap unscaled.
        float scale = (float) options.maxPixel / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(options.dir);
        dir.mkdirs();
        String ext = options.format == Bitmap.CompressFormat.PNG ? ".png"
                : options.format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // createTempFile makes a name that did not exist, so repeated calls never overwrite
        // earlier outputs.
        File out = File.createTempFile("compress_", ext, dir);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(options.format, options.quality, fos);
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
