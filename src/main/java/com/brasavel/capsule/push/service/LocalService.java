/*
 * Runs a long-lived Android service that, when created, binds to MyPushService, registers a
 * PushListener through the binder it gets back, and starts a polling thread; onDestroy unregisters
 * the listener and unbinds. Static flags are shared by every instance: isExit tracks whether an
 * instance is alive, stops the polling thread and is read first by isServiceStarted. Tasks handed
 * to the executor from getExecutor run on one shared HandlerThread, one at a time in posting
 * order, with a wake lock held for each task.
 */
package com.brasavel.capsule.push.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.util.List;

import xmpp.androidpush.aidl.PushBinder;
import xmpp.androidpush.aidl.PushListener;
import xmpp.androidpush.aidl.PushMessage;
import xmpp.androidpush.service.Smackable;

public class LocalService extends Service implements ServiceConnection,
        PushListener.PushCallback {

    public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    // wake lock
    private LocalServiceWakeLock wakeLock;
    private MobileCallServiceExecutor executor;
    // notification manager
    public CapsuleNotifications notificationManager;
    // self binder
    private MyBinder binder;
    /**
     * Shared by all instances: set to false by onCreate, onStart and onBind, and back to true by
     * onDestroy, which is how the polling thread knows to stop.
     */
    static boolean isExit = true;
    /**
     * Keeps startBackgroundTask from launching another loop while this stays true; cleared by
     * onDestroy and by the loop when it exits.
     */
    private static boolean isWorkThreadStart = false;
    private static HandlerThread executorThread;

    /**
     * When set, the background loop wakes up every 10 seconds instead of every minute.
     */
    public static boolean homeStart = false;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so onDestroy
     * checks it before unregistering.
     */
    private PushBinder mPushBinder;
    private PushListener mPushListener;

    public class MyBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new MyBinder();
        }
        isExit = false;
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = new CapsuleNotifications(this);
        wakeLock = new LocalServiceWakeLock(
                (PowerManager) getSystemService(Context.POWER_SERVICE));
        // The listener exists before bindService so onServiceConnected can register it as soon as
        // the connection arrives.
        mPushListener = new PushListener(this);
        Intent intent = new Intent(this, MyPushService.class);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        startBackgroundTask();
        isExit = false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        isExit = false;
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPushBinder != null) {
            mPushBinder.unregisterPushListener(mPushListener);
        }
        unbindService(this);
        // Resetting both flags lets the sleeping loop end on its next wake-up and lets a later
        // onCreate start a new loop.
        isWorkThreadStart = false;
        isExit = true;
    }

    public MobileCallServiceExecutor getExecutor() {
        if (executor == null) {
            executor = new MobileCallServiceExecutor();
        }
        return executor;
    }


    /**
     * Is this service running?
     */
    public static boolean isServiceStarted(Context context) {
        boolean Isstart = false;
        try {
            // While isExit is false the answer is true without asking the system; otherwise up to
            // 200 running services from ActivityManager are scanned for this class name, and any
            // exception leaves the answer false.
            Isstart = isExit ? false : true;
            if (Isstart == false) {
                final String LocalServiceName = "com.brasavel.capsule.push.service.LocalService";
                String serviceName = LocalServiceName;
                ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(200);
                for (int i = 0; i < runningService.size(); i++) {
                    if (runningService.get(i).service.getClassName().equals(serviceName)) {
                        Isstart = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Isstart;
    }


    @Override
    public void connectionChanged(Smackable.ConnectionState connect, String reason) {

    }

    @Override
    public void receivedMessage(PushMessage msg) {

    }

    /**
     * The thread is started once and reused by every executor; getLooper waits until its looper is
     * ready.
     */
    private static Looper createLooper() {
        if (executorThread == null) {
            executorThread = new HandlerThread("MobilcCallService.Executor");
            executorThread.start();
        }
        return executorThread.getLooper();
    }

    public class MobileCallServiceExecutor extends Handler {

        public MobileCallServiceExecutor() {
            super(createLooper());
        }

        public void execute(Runnable task) {


            // The lock is taken before posting so the device stays awake between queueing and
            // running; executeInternal releases it for the same task.
            wakeLock.acquire(task);

            Message.obtain(this, 0 /* don't care */, task).sendToTarget();

        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj instanceof Runnable) {
                    executeInternal((Runnable) msg.obj);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void executeInternal(Runnable task) {

            try {
                task.run();

            } catch (Throwable t) {
            } finally {
                // Releasing in finally means a task that throws still gives up its wake lock, and
                // the caught Throwable never reaches the worker thread.
                wakeLock.release(task);

            }
        }
    }


    //開始啟動后台進程.
    private void startBackgroundTask() {
        if (!isWorkThreadStart) {
            isWorkThreadStart = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Starts at -1 so the first pass makes it 0; after 100 it wraps, giving 0, 1,
                    // …, 100, 0, 1, ….
                    int disconnect_count = -1;
                    while (true) {
                        disconnect_count++;
                        if (disconnect_count > 100) {
                            disconnect_count = 0;
                        }
                        try {
                            if (homeStart) {
                                Thread.sleep(10 * 1000);
                            } else {
                                Thread.sleep(60 * 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checked only after each sleep, so the thread ends up to 60 s after
                        // onDestroy (10 s when homeStart is set).
                        if (isExit == true) {
                            isWorkThreadStart = false;
                            break;
                        }
                    }
                }
            }).start();
        }
    }


    @Override
    public void onServiceConnected(ComponentName arg0, IBinder serviceBinder) {
        mPushBinder = new PushBinder(serviceBinder);
        mPushBinder.registerPushListener(mPushListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        mPushBinder = null;
    }

}
