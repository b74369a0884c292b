/*
 * Wraps one MediaPlayer for a single file. play prepares on first use or after stop, starts
 * playback and schedules a main-thread task that updates the bar every 100 ms. pause toggles
 * between pausing and resuming, while completion and stop cancel the task. close releases the
 * player, after which it must not be used.
 */
package com.cydelix.moe.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ixtanix.library.ui.progressbar.HorizontalProgressBar;

import java.io.IOException;

/**
 * Plays one audio file and shows its progress (0..100) on the given bar while playing.
 */
public class AudioPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String filePath;
    private final HorizontalProgressBar progressBar;
    /**
     * True from a successful prepare until stop or a failed play; play checks it to skip reset and
     * prepare when resuming.
     */
    private boolean prepared;
    private PlayOnCompletionListener playOnCompletionListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // Multiplying as a long before dividing avoids overflow; 45000 ms of 180000 gives
                // 25.
                progressBar.setProgress((int) (mediaPlayer.getCurrentPosition() * 100L / duration));
            }
            // Reschedules itself, so it runs until removed; a non-positive duration leaves the bar
            // unchanged.
            handler.postDelayed(this, 100);
        }
    };

    public AudioPlayer(String filePath, HorizontalProgressBar progressBar) {
        this.filePath = filePath;
        this.progressBar = progressBar;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // prepared stays true, so the next play starts again from the beginning without
                // preparing.
                handler.removeCallbacks(progressTask);
                if (playOnCompletionListener != null) {
                    playOnCompletionListener.onCompletion();
                }
            }
        });
    }

    public void setPlayOnCompletionListener(PlayOnCompletionListener listener) {
        this.playOnCompletionListener = listener;
    }

    public void play() {
        try {
            if (!prepared) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                prepared = true;
            }
            mediaPlayer.start();
            // Removing first keeps only one copy of the task queued when play is called during
            // playback.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } catch (IOException e) {
            // A failed setDataSource or prepare leaves nothing playing and no updates scheduled;
            // the next play retries from reset.
            prepared = false;
        }
    }

    /**
     * Pauses when playing, otherwise resumes. Returns true when it is now paused.
     */
    public boolean pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            return true;
        }
        play();
        return false;
    }

    /**
     * True while the clip plays, false when paused, stopped or not yet started.
     */
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void close() {
        stop();
        mediaPlayer.release();
    }

    public interface PlayOnCompletionListener {
        void onCompletion();
    }
}
