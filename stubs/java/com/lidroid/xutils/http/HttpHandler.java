// Replacement for xUtils (com.lidroid.xutils), written for this project: a running request that can be cancelled.
package com.lidroid.xutils.http;

import java.util.concurrent.Future;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private Future<?> future;

    /** The running work that cancel() stops. */
    public void attach(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
