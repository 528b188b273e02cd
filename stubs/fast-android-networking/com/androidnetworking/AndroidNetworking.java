/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only what this app calls, written from its callers, doing the HTTP work with OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Entry point: requests are built from here and run on the client given to initialize.
 */
public class AndroidNetworking {
    static volatile OkHttpClient okHttpClient;

    public static void initialize(Context context, OkHttpClient client) {
        okHttpClient = client;
    }

    /**
     * A multipart POST to url.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * A GET of url whose body is saved as dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Cancels every queued and running request; their listeners get onError.
     */
    public static void forceCancelAll() {
        okHttpClient.dispatcher().cancelAll();
    }
}
