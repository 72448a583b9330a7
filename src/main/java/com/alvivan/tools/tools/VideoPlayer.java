package com.alvivan.tools.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;

/**
 * Plays one video at a time through MediaPlayer and, while it plays, reports the position to a
 * PlayerProgressListener every PROGRESS_INTERVAL ms on the main thread.
 */
public class VideoPlayer {
    private static final int PROGRESS_INTERVAL = 500;

    public interface PlayerProgressListener {
        void onProgress(int position);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler;
    private PlayerProgressListener progressListener;
    private Surface surface;
    private boolean looping;

    /**
     * Stops by itself once the player no longer plays; play() starts it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                if (progressListener != null) {
                    progressListener.onProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayer(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    public void setProgressListener(PlayerProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Kept and applied with each video, since the surface is only usable once it is created.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Loads a video in whatever state the player is; the OnPreparedListener hears when it can
     * play. reset() clears the surface and looping, so both are set again.
     */
    public void setDataSource(String path) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
    }

    public void play() {
        mediaPlayer.start();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Frees the decoder; the player is not used again.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
    }
}
