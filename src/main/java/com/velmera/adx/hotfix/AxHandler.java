/*
 * Provides a Handler on the main thread and a background Handler, created lazily on a
 * HandlerThread named "adx-worker". postToWorker wraps each task in SafeRunnable, so a throwing
 * task is logged and the worker thread keeps running. The class is not meant to be instantiated,
 * and its constructor throws.
 */
package com.velmera.adx.hotfix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public final class AxHandler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile Handler workerHandler;

    public AxHandler() {
        throw new RuntimeException("AXHandler constructor is private.");
    }

    public static void postToWorker(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            getWorkerHandler().post(new SafeRunnable(runnable));
        } catch (Throwable t) {
            AdLogger.logWarning(t);
        }
    }

    /**
     * Uses double-checked locking on the volatile field, so the worker thread is started only
     * once, by whichever caller gets there first.
     */
    public static Handler getWorkerHandler() {
        Handler handler;
        if (workerHandler == null) {
            synchronized (AxHandler.class) {
                if (workerHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("adx-worker", Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();
                    workerHandler = new Handler(handlerThread.getLooper());
                }
                handler = workerHandler;
            }
            return handler;
        }
        return workerHandler;
    }
}
