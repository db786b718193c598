package com.velmera.adx.sdk.bridge;

import android.os.Handler;

import com.velmera.adx.hotfix.AxHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's thread pools and the main-thread handler. */
public final class ThreadBridge {

    /**
     * Cached pool: a new thread is made whenever none is idle, so concurrent requests never wait
     * for each other.
     */
    private static final ExecutorService HTTP_POOL = Executors.newCachedThreadPool();
    /**
     * Single-thread executors run their tasks one at a time, in the order they were submitted.
     */
    private static final ExecutorService HTTP_REPORT_POOL = Executors.newSingleThreadExecutor();
    private static final ExecutorService JSON_PARSE_POOL = Executors.newSingleThreadExecutor();

    private ThreadBridge() {
    }

    public static ExecutorService getHttpPool() {
        return HTTP_POOL;
    }

    public static ExecutorService getHttpReportPool() {
        return HTTP_REPORT_POOL;
    }

    public static ExecutorService getJsonParsePool() {
        return JSON_PARSE_POOL;
    }

    public static Handler getMainHandler() {
        return AxHandler.mainHandler;
    }

    /**
     * The runnable itself is posted, so callers can cancel it with
     * getMainHandler().removeCallbacks(runnable). The tag is only a label.
     */
    public static void runOnUiThread(String tag, Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * The delay is in milliseconds; removeCallbacks with the same runnable cancels it before it
     * runs.
     */
    public static void runOnUiThreadDelayed(String tag, Runnable runnable, long delayMs) {
        getMainHandler().postDelayed(runnable, delayMs);
    }
}
