/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only what this app calls, written from its callers, doing the HTTP work with OkHttp.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Called on the main thread.
 */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
