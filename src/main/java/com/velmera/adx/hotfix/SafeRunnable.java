/*
 * Wraps a task so that any Throwable it throws, errors included, is logged and does not reach the
 * thread running it.
 */
package com.velmera.adx.hotfix;

public final class SafeRunnable implements Runnable {
    public final Runnable task;

    public SafeRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.task.run();
        } catch (Throwable t) {
            AdLogger.logWarning(t);
        }
    }
}
