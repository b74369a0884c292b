/*
 * Immutable compression settings made through Builder. The builder starts from defaults (ARGB_8888
 * decode, a 1280-pixel longest side, background thread priority, JPEG at quality 90), lets callers
 * override each one, and build copies them into the final fields.
 */
package com.aspsine.photocompressor;

import android.graphics.Bitmap;

/**
 * 压缩参数：解码配置、输出目录、最长边像素、线程优先级、格式和质量
 */
public class CompressOptions {
    final Bitmap.Config config;
    final String dir;
    /**
     * Upper bound on the longer side of the output; CompressTask samples and scales down toward it
     * but never enlarges.
     */
    final int maxPixel;
    /**
     * Passed to android.os.Process.setThreadPriority on the worker thread that Compressor starts.
     */
    final int processPriority;
    final Bitmap.CompressFormat format;
    final int quality;

    private CompressOptions(Builder b) {
        config = b.config;
        dir = b.dir;
        maxPixel = b.maxPixel;
        processPriority = b.processPriority;
        format = b.format;
        quality = b.quality;
    }

    public static class Builder {
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /**
         * Has no default; CompressTask passes it to new File, which throws NullPointerException on
         * null, so set it before building.
         */
        private String dir;
        private int maxPixel = 1280;
        private int processPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 90;

        public Builder setConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public Builder setProcessPriority(int processPriority) {
            this.processPriority = processPriority;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CompressOptions build() {
            return new CompressOptions(this);
        }
    }
}
