package com.brasavel.capsule.push.service;

import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device awake while a task of LocalService's executor waits and runs: one partial wake
 * lock per task, taken when it is queued and released when it has run.
 */
public class LocalServiceWakeLock {
    private final PowerManager powerManager;
    private final Map<Runnable, PowerManager.WakeLock> locks = new HashMap<Runnable, PowerManager.WakeLock>();

    public LocalServiceWakeLock(PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    public synchronized void acquire(Runnable task) {
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "capsule:LocalService");
        lock.acquire();
        locks.put(task, lock);
    }

    public synchronized void release(Runnable task) {
        PowerManager.WakeLock lock = locks.remove(task);
        if (lock != null) {
            lock.release();
        }
    }
}
