/*
 * Counts down on the main thread: start records an end time on the elapsed-realtime clock and
 * posts a message. Each handled message then either reports onFinish once the end is reached, or
 * calls onTick with the time left and posts the next message. cancel removes the pending message,
 * which stops the chain without calling onFinish.
 */
package com.ixtanix.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class TimeCounter {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private TimeCounterListener mCounterListener;

    private static final int MSG = 1;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            synchronized (TimeCounter.this) {
                // Time left is recomputed from the clock for each message, so a late delivery does
                // not shift the end time.
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    if (mCounterListener != null) {
                        mCounterListener.onFinish();
                    }
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    if (mCounterListener != null) {
                        mCounterListener.onTick(millisLeft);
                    }

                    // Example: with interval 1000, an onTick taking 2500 ms gives delay -1500,
                    // which the loop raises to 500, the wait to the next interval boundary.
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // skip intervals already missed by a slow onTick
                    while (delay < 0) delay += mCountdownInterval;
                    // the last wait lasts only as long as the time left
                    delay = Math.min(delay, mStopTimeInFuture - SystemClock.elapsedRealtime());

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    public TimeCounter(long millisInFuture, long countDownInterval, TimeCounterListener listener) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mCounterListener = listener;
    }

    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    public synchronized final TimeCounter start() {
        // A zero or negative duration finishes at once and synchronously, without any tick.
        if (mMillisInFuture <= 0) {
            if (mCounterListener != null) {
                mCounterListener.onFinish();
            }
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    public interface TimeCounterListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
