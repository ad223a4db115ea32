// Plain stand-in for Huawei HMS (a push service, not rebuilt): told the result of a pending call.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
