package com.google.zxing.client.android;

/**
 * The animated viewfinder of a decode host (HandleDecodeIF.getViewfinderView).
 */
public interface AnimeViewCallback {
}
