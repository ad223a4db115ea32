package com.brasavel.capsule.ui.chat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Records a voice message to an AMR file with the phone's microphone. States told to the listener:
 * 0 idle, 1 recording, -1 failed; the microphone level (0..~30) every 200 ms while recording.
 */
public class AmrRecorder {
    public interface RecordListener {
        void onRecordStateChanged(int oldState, int state);

        void onRecordMicStatusUpdate(int level);
    }

    private final String mDir;
    private final RecordListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder;
    private String mPath;
    private int mState;

    private final Runnable mLevelTask = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null && mState == 1) {
                int amplitude = mRecorder.getMaxAmplitude();
                mListener.onRecordMicStatusUpdate(amplitude > 1 ? (int) (20 * Math.log10(amplitude)) / 3 : 0);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /** path: a file name made by ChatDbFactory; each recording gets its own file beside it. */
    public AmrRecorder(String path, RecordListener listener) {
        mDir = new File(path).getParent();
        mListener = listener;
    }

    public void reset() {
        stop();
        mPath = null;
        setState(0);
    }

    public void startRecord() {
        mPath = new File(mDir, System.currentTimeMillis() + ".amr").getPath();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mPath);
            mRecorder.prepare();
            mRecorder.start();
            setState(1);
            mHandler.postDelayed(mLevelTask, 200);
        } catch (Exception e) {
            stop();
            mPath = null;
            setState(-1);
        }
    }

    public void stopRecord() {
        stop();
        if (mState == 1) {
            setState(0);
        }
    }

    /** The file of the current recording, or null when none was made. */
    public String getRecordPath() {
        return mPath;
    }

    public void release() {
        stop();
    }

    private void stop() {
        mHandler.removeCallbacks(mLevelTask);
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: the file is empty
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void setState(int state) {
        int old = mState;
        mState = state;
        mListener.onRecordStateChanged(old, state);
    }
}
