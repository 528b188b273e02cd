/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only what this app calls, written from its callers, doing the HTTP work with OkHttp.
 */
package com.androidnetworking.common;

/**
 * Request priority. OkHttp runs requests in the order they come, so it is only recorded.
 */
public enum Priority {
    MEDIUM
}
