package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brasavel.capsule.bean.json.HolderPositionDto;

import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Plays a day's track back: every STEP_MS it tells the handler (what 0, "index") the position to
 * show next, from isCurrentIndex on; after the last one it sends the index past the end, by which
 * the home screen knows the playback is over. mysuspend pauses it, myresume goes on; mStop ends it.
 */
public class PlayerThread extends Thread {
    private static final long STEP_MS = 1000;
    private static final AtomicIntegerFieldUpdater<PlayerThread> INDEX_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(PlayerThread.class, "isCurrentIndex");

    public volatile boolean mStop;
    public volatile boolean suspendFlag;
    /** The position shown next; the seek bar sets it to jump. */
    public volatile int isCurrentIndex;
    private final List<HolderPositionDto> positions;
    private final Handler handler;

    public PlayerThread(List<HolderPositionDto> positions, Handler handler) {
        this.positions = positions;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (!mStop) {
            synchronized (this) {
                while (suspendFlag && !mStop) {
                    try {
                        wait(STEP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (mStop) {
                return;
            }
            int index = isCurrentIndex;
            Message msg = handler.obtainMessage(0);
            Bundle data = new Bundle();
            data.putInt("index", index);
            msg.setData(data);
            handler.sendMessage(msg);
            if (index >= positions.size()) {
                return;
            }
            INDEX_UPDATER.compareAndSet(this, index, index + 1);
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void mysuspend() {
        suspendFlag = true;
    }

    public synchronized void myresume() {
        suspendFlag = false;
        notifyAll();
    }
}
