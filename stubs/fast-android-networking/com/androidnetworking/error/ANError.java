/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only what this app calls, written from its callers, doing the HTTP work with OkHttp.
 */
package com.androidnetworking.error;

/**
 * A failed request: getCause() holds the I/O error, or an IOException naming the HTTP status.
 */
public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
