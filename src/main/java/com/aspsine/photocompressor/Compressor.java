/*
 * Runs CompressTask on a new thread for each call. The thread sets its priority from the options
 * and makes one task from taskClass. It compresses the paths in order, posting PROGRESS after each
 * one, then posts COMPLETE with the output paths.
 */
package com.aspsine.photocompressor;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程逐张压缩图片，经CompressHandler回到主线程
 */
public class Compressor<T extends CompressTask> {
    private final CompressOptions mOptions;

    public Compressor(CompressOptions options) {
        mOptions = options;
    }

    public void compress(final List<String> paths, final CompressHandler handler, final Class<T> taskClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(mOptions.processPriority);
                try {
                    // taskClass needs an accessible no-argument constructor; any exception,
                    // including one from a single image, ends the batch with one FAILURE and no
                    // COMPLETE.
                    T task = taskClass.newInstance();
                    List<String> out = new ArrayList<>();
                    for (int i = 0; i < paths.size(); i++) {
                        out.add(task.compress(paths.get(i), mOptions));
                        handler.obtainMessage(CompressHandler.PROGRESS, i + 1, paths.size()).sendToTarget();
                    }
                    handler.obtainMessage(CompressHandler.COMPLETE, out).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(CompressHandler.FAILURE, e).sendToTarget();
                }
            }
        }).start();
    }
}
