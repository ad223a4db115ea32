// Plain stand-in for Huawei HMS (a push service, not rebuilt): the client that App holds.
package com.huawei.hms.api;

public class HuaweiApiClient {
}
