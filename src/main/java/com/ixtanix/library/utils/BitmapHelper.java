/*
 * Byte helpers for images: a URL download on a worker thread that reports a stream or a failure on
 * the main thread, a stream-to-bytes reader, and a PNG encoder for bitmaps. getHtmlByteArray reads
 * the response with inputStreamToByte and wraps the bytes in a new stream for the listener.
 */
package com.ixtanix.library.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapHelper {

    public interface OnloadImageListener {
        void loadSuccess(InputStream inputStream);

        void loadFailed();
    }

    /** Downloads url on a worker thread and reports to the listener on the main thread. */
    public static void getHtmlByteArray(final String url, final OnloadImageListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Stays null on a non-200 status, a connection error or a read error, and each of
                // these ends in loadFailed.
                byte[] data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        data = inputStreamToByte(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied to a final local so that the posted Runnable can capture it.
                final byte[] result = data;
                // Posting to the main looper runs the listener on the UI thread, after the worker
                // has finished reading.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.loadSuccess(new ByteArrayInputStream(result));
                        } else {
                            listener.loadFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /** Reads the stream to its end and closes it; null on a read error. */
    public static byte[] inputStreamToByte(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks: a 10,000-byte stream takes at least three reads, such as 4096,
        // 4096 and 1808 bytes, before read returns -1.
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling frees the bitmap's pixels, so when needRecycle is true the caller must not
            // use the bitmap afterwards.
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
