/*
 * Hands compression events to a CompressCallback on the main thread. PROGRESS carries done and
 * total in arg1 and arg2, COMPLETE carries a List<String> in obj, and FAILURE carries an Exception
 * in obj.
 */
package com.aspsine.photocompressor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * 在主线程把压缩进度和结果交给CompressCallback
 */
public class CompressHandler extends Handler {
    static final int PROGRESS = 1;
    static final int COMPLETE = 2;
    static final int FAILURE = 3;
    private CompressCallback mCallback;

    public CompressHandler() {
        super(Looper.getMainLooper());
    }

    public void setCompressCallback(CompressCallback callback) {
        mCallback = callback;
    }

    /**
     * Afterwards every queued message is gone, and new ones are ignored until a callback is set
     * again.
     */
    public void clear() {
        mCallback = null;
        removeCallbacksAndMessages(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (mCallback == null) {
            return;
        }
        if (msg.what == PROGRESS) {
            mCallback.onProgress(msg.arg1, msg.arg2);
        } else if (msg.what == COMPLETE) {
            mCallback.onComplete((List<String>) msg.obj);
        } else {
            mCallback.onFailure((Exception) msg.obj);
        }
    }
}
