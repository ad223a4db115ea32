package com.brasavel.widget;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;

/**
 * Drives one MediaPlayer. isPlayed is true from setDataSource until stop() resets the player, and
 * it controls whether reset is needed.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Runnable {

    private MediaPlayer mPlayer = new MediaPlayer();

    private PlayListener mListener;

    private boolean isPlayed;

    private Handler mHandler;

    public AudioPlayer() {
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mHandler = new Handler();
    }

    /**
     * After this the MediaPlayer is released, so play() on this object will fail.
     */
    public void release() {
        mHandler.removeCallbacks(this);
        if (isPlayed) {
            stop();
        }
        mPlayer.release();
    }

    public void play(String path, PlayListener listener) {
        // Stopping first makes the previous listener get onPlayStop(false) before it is replaced.
        stop();
        mListener = listener;
        startPlay(path);
    }

    private void startPlay(String path) {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        // setDataSource is only valid on a reset player, so a used player must be reset first.
        if (isPlayed) {
            mPlayer.reset();
        }
        try {
            isPlayed = true;
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("playMedia:", e);
            // isPlayed stays true here, so the next play() resets the player.
            if (mListener != null) mListener.onPlayStop(true);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(this);
        // This fires even when nothing is playing, for example on every play() call.
        if (mListener != null) mListener.onPlayStop(false);
        if (isPlayed) {
            mHandler.removeCallbacks(this);
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            isPlayed = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mListener != null) mListener.onPlayStart();
        mp.start();
        mHandler.post(this);
    }

    @Override
    public void run() {
        if (isPlayed && mPlayer.isPlaying()) {
            int progress = mPlayer.getCurrentPosition();
            if (mListener != null) mListener.onProgressUpdate(progress, mPlayer.getDuration());
            // Progress is polled every 1000 ms. The loop ends once playback stops or isPlayed
            // turns false.
            mHandler.postDelayed(this, 1000);
        }
    }

    public interface PlayListener {

        void onPlayStart();

        void onPlayStop(boolean playError);

        void onProgressUpdate(int progress, int duration);

    }

}
